/*
 * Assigns ReadBlog's three detail TextViews from the layout when constructed and clears them again
 * on unbind. findRequiredViewAsType throws if a view is missing or has the wrong type, so a layout
 * change shows up at bind time.
 */
package syneren.com.syneren.Read;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import syneren.com.syneren.R;

public class ReadBlog_ViewBinding<T extends ReadBlog> implements Unbinder {
  protected T target;

  public ReadBlog_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.txt_blog_title_detail = finder.findRequiredViewAsType(source, R.id.txt_blog_title_detail, "field 'txt_blog_title_detail'", TextView.class);
    target.txt_blog_by_detail = finder.findRequiredViewAsType(source, R.id.txt_blog_by_detail, "field 'txt_blog_by_detail'", TextView.class);
    target.txt_blog_content_detail = finder.findRequiredViewAsType(source, R.id.txt_blog_content_detail, "field 'txt_blog_content_detail'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind is an error, since target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txt_blog_title_detail = null;
    target.txt_blog_by_detail = null;
    target.txt_blog_content_detail = null;

    this.target = null;
  }
}
