/*
 * Creates the Consult_ViewBinding that wires a Consult fragment's card click when ButterKnife
 * binds it.
 */
package syneren.com.syneren.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class Consult_ViewBinder implements ViewBinder<Consult> {
    @Override
    public Unbinder bind(Finder finder, Consult target, Object source) {
      return new Consult_ViewBinding<>(target, finder, source);
    }
  }
