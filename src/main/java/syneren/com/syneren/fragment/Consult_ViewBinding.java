/*
 * Finds the cv_cf view in the bound source, sends its clicks to the target's consultFree, and
 * undoes both on unbind. The target and view are held only until unbind, which clears them.
 */
package syneren.com.syneren.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import syneren.com.syneren.R;

public class Consult_ViewBinding<T extends Consult> implements Unbinder {
  protected T target;

  private View consultFreeView;

  public Consult_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;


    View view;
      view = finder.findRequiredView(source, R.id.cv_cf, "method 'consultFree'");
      consultFreeView = view;
      // ButterKnife's debouncing listener lets one click through and drops others that come in the
      // same frame.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.consultFree();
        }
      });

  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    consultFreeView.setOnClickListener(null);
    consultFreeView = null;

    this.target = null;
  }
}
