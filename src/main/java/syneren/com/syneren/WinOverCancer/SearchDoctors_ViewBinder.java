/*
 * Lets ButterKnife create a SearchDoctors_ViewBinding for a SearchDoctors activity and return it
 * as the Unbinder.
 */
package syneren.com.syneren.WinOverCancer;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SearchDoctors_ViewBinder implements ViewBinder<SearchDoctors> {
  @Override public Unbinder bind(Finder finder, SearchDoctors target, Object source) {
    return new SearchDoctors_ViewBinding<>(target, finder, source);
  }
}
