/*
 * Lets ButterKnife.bind create a Dashboard_ViewBinding for a Dashboard, which performs its view
 * lookups and click wiring.
 */
package syneren.com.syneren;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class Dashboard_ViewBinder implements ViewBinder<Dashboard> {
  @Override public Unbinder bind(Finder finder, Dashboard target, Object source) {
    return new Dashboard_ViewBinding<>(target, finder, source);
  }
}
