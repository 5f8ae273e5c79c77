/*
 * Looks up the toolbar and RecyclerView in the given source and assigns them to a DrBlogs
 * instance's fields; unbind clears those fields again.
 */
package syneren.com.syneren.Appointment;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import syneren.com.syneren.R;

public class DrBlogs_ViewBinding<T extends DrBlogs> implements Unbinder {
  protected T target;

  /**
   * Each lookup is required: a missing view or wrong type fails, and the quoted string names the
   * field in that error.
   */
  public DrBlogs_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.toolbar_dr_blogs = finder.findRequiredViewAsType(source, R.id.toolbar_dr_blogs, "field 'toolbar_dr_blogs'", Toolbar.class);
    target.rv_dr_blogs = finder.findRequiredViewAsType(source, R.id.rv_dr_blogs, "field 'rv_dr_blogs'", RecyclerView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind throws, since target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar_dr_blogs = null;
    target.rv_dr_blogs = null;

    this.target = null;
  }
}
