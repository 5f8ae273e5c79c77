package syneren.com.syneren;

import android.support.v4.app.Fragment;

/**
 * The drawer fragment type that MyOrders declares a field of; the drawer itself is the Dashboard's.
 */
public class FragmentDrawer extends Fragment {
}
