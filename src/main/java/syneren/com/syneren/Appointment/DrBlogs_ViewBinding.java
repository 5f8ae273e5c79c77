package syneren.com.syneren.Appointment;

import butterknife.Unbinder;
import butterknife.internal.Finder;

public class DrBlogs_ViewBinding<T extends DrBlogs> implements Unbinder {
  public DrBlogs_ViewBinding(final T target, Finder finder, Object source) {
  }

  @Override public void unbind() {
  }
}
