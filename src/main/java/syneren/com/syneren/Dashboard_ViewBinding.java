/*
 * Connects a Dashboard to its layout. The constructor finds the search view, stores it in the
 * activity's field and routes clicks to goToSearch, while unbind undoes all three. It keeps the
 * target and the view so unbind can clear them later.
 */
package syneren.com.syneren;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

public class Dashboard_ViewBinding<T extends Dashboard> implements Unbinder {
  protected T target;

  private View txtSearchView;

  public Dashboard_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredView fails when the layout lacks this id; the description names both the field
    // and the method that depend on it.
    view = finder.findRequiredView(source, R.id.txt_search, "field 'txt_search' and method 'goToSearch'");
    target.txt_search = finder.castView(view, R.id.txt_search, "field 'txt_search'", TextView.class);
    txtSearchView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap opens Search once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goToSearch(p0);
      }
    });
  }

  @Override public void unbind() {
    // A second unbind throws, because the first one set target to null.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txt_search = null;

    txtSearchView.setOnClickListener(null);
    txtSearchView = null;

    this.target = null;
  }
}
