/*
 * Binds a DrBlogs instance for ButterKnife by creating a DrBlogs_ViewBinding from the target,
 * finder and source and returning it as the Unbinder.
 */
package syneren.com.syneren.Appointment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DrBlogs_ViewBinder implements ViewBinder<DrBlogs> {
  @Override public Unbinder bind(Finder finder, DrBlogs target, Object source) {
    return new DrBlogs_ViewBinding<>(target, finder, source);
  }
}
