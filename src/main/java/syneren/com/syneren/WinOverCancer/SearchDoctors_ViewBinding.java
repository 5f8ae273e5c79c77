/*
 * Assigns the two annotated view fields of SearchDoctors by looking up their ids in the source,
 * and sets them to null again on unbind.
 */
package syneren.com.syneren.WinOverCancer;

import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import syneren.com.syneren.R;

public class SearchDoctors_ViewBinding<T extends SearchDoctors> implements Unbinder {
  protected T target;

  public SearchDoctors_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Both lookups are required, so the layout must define both ids.
    target.et_search_woc = finder.findRequiredViewAsType(source, R.id.et_search_woc, "field 'et_search_woc'", EditText.class);
    target.txt_dr_not_found = finder.findRequiredViewAsType(source, R.id.txt_dr_not_found, "field 'txt_dr_not_found'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.et_search_woc = null;
    target.txt_dr_not_found = null;

    this.target = null;
  }
}
