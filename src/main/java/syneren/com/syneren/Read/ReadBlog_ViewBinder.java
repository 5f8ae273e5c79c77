/*
 * Butter Knife entry point that binds a ReadBlog by handing it to ReadBlog_ViewBinding.
 */
package syneren.com.syneren.Read;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ReadBlog_ViewBinder implements ViewBinder<ReadBlog> {
  @Override public Unbinder bind(Finder finder, ReadBlog target, Object source) {
    return new ReadBlog_ViewBinding<>(target, finder, source);
  }
}
