/*
 * Binds each address map in a list to one row of the manage_address_customized layout. Each row's
 * Edit and Delete taps are forwarded, with the row position, to a customButtonListener that is set
 * after construction. The list is held by reference, so getCount and getView read whatever the
 * owning activity currently stores in it.
 */
package syneren.com.syneren.ManageAddress;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import syneren.com.syneren.R;

public class ManageAddressAdapter extends BaseAdapter {
    Activity activity;
    private ArrayList<HashMap<String, String>> arrayListAddresses;
    /**
     * Static, so it is shared by all instances; each constructor replaces it with the inflater of
     * the latest activity.
     */
    private static LayoutInflater inflater = null;
    customButtonListener customListner;

    /**
     * Callbacks receive only the list position, which the implementer maps to its own data, for
     * example a parallel id list.
     */
    public interface customButtonListener {
        public void onButtonClickListnerDelete(int position);
        public void onButtonClickListnerEdit(int position);
    }

    public ManageAddressAdapter(Activity _activity, ArrayList<HashMap<String, String>> _arrayListAddresses) {
        activity = _activity;
        arrayListAddresses = _arrayListAddresses;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }
    @Override
    public int getCount() {
        return arrayListAddresses.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the address map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (inflater == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // Rows are reused, so the listeners below are set again on every call. A reused row then
        // reports its new position rather than the one it was first built for.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.manage_address_customized, null);
        }

        TextView txtName = (TextView) convertView.findViewById(R.id.name_address);
        TextView txtAddress1 = (TextView) convertView.findViewById(R.id.address1_address);
        TextView txtAddress2 = (TextView) convertView.findViewById(R.id.address2_address);
        TextView txtCity = (TextView) convertView.findViewById(R.id.city_address);
        TextView txtPincode = (TextView) convertView.findViewById(R.id.pincode_address);
        TextView txtState = (TextView) convertView.findViewById(R.id.state_address);
        TextView txtPhone = (TextView) convertView.findViewById(R.id.phone_address);

        //Editing the address
        Button btn_edit = (Button) convertView.findViewById(R.id.btn_edit);
        btn_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps made before setCustomButtonListner is called are ignored.
                if (customListner != null) {
                    customListner.onButtonClickListnerEdit(position);
                }
            }
        });

        //Delete address
        Button btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (customListner != null) {
                    customListner.onButtonClickListnerDelete(position);
                }
            }
        });
        HashMap<String, String> address = arrayListAddresses.get(position);
        // These literal keys must match the keys ManageAddress uses when it fills each map.
        txtName.setText(address.get("name"));
        txtAddress1.setText(address.get("address1"));
        txtAddress2.setText(address.get("address2"));
        txtCity.setText(address.get("city"));
        // The pincode is shown in parentheses, so 560001 shows as (560001), and the mobile number
        // gets a "Phone: " prefix. A missing key would show the text "null" inside these strings.
        txtPincode.setText("(" + address.get("pincode") + ")");
        txtState.setText(address.get("state"));
        txtPhone.setText("Phone: " + address.get("mobile"));

        return convertView;
    }
}
