/*
 * Binds a list of address maps to rows of an address list. It also forwards each row's Edit and
 * Select taps, together with the row position, to a listener that the owning screen registers.
 * Each map supplies the name, address1, address2, city, pincode, state and mobile values for one
 * row.
 */
package syneren.com.syneren.BuyMedicine;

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

public class AddressFetchingAdapter extends  BaseAdapter{
    Activity activity;
    private ArrayList<HashMap<String, String>> arrayListAddresses;
    /**
     * Being static, the inflater is shared by all instances and replaced by each constructor;
     * getView creates it again if it is null.
     */
    private static LayoutInflater inflater = null;
    customButtonListener customListner;

    /**
     * The list is stored by reference, not copied, and getCount and getView read it directly.
     */
    public AddressFetchingAdapter(Activity _activity, ArrayList<HashMap<String, String>> _arrayListAddresses) {
        this.activity = _activity;
        this.arrayListAddresses = _arrayListAddresses;
        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Each callback receives the row position, which indexes the same address list that was passed
     * to the constructor.
     */
    public interface customButtonListener {
        public void onButtonClickListnerEdit(int position);
        public void onButtonClickListnerSelect(int position);
    }
    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }
    @Override
    public int getCount() {
        return this.arrayListAddresses.size();
    }

    /**
     * Returns the position itself rather than the address map.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Rows are recycled, so both click listeners are set again on every call to bind them to
        // the current position.
        if (view == null)
            view = inflater.inflate(R.layout.choose_address_customized, null);


        TextView txtName = (TextView)view.findViewById(R.id.name_address);
        TextView txtAddress1 = (TextView)view.findViewById(R.id.address1_address);
        TextView txtAddress2 = (TextView)view.findViewById(R.id.address2_address);
        TextView txtCity = (TextView)view.findViewById(R.id.city_address);
        TextView txtPincode = (TextView)view.findViewById(R.id.pincode_address);
        TextView txtState = (TextView)view.findViewById(R.id.state_address);
        TextView txtPhone = (TextView)view.findViewById(R.id.phone_address);
        Button btn_edit = (Button)view.findViewById(R.id.btn_edit);
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until a listener is registered.
                if(customListner !=null){
                    customListner.onButtonClickListnerEdit(position);
                }
            }
        });
        Button btn_select = (Button) view.findViewById(R.id.btn_select);
        btn_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(customListner !=null){
                    customListner.onButtonClickListnerSelect(position);
                }
            }
        });

        HashMap<String, String> address = this.arrayListAddresses.get(position);

        txtName.setText(address.get("name"));
        txtAddress1.setText(address.get("address1"));
        txtAddress2.setText(address.get("address2"));
        txtCity.setText(address.get("city"));
        // The pincode is wrapped in parentheses, so 560001 shows as (560001); a missing key shows
        // (null).
        txtPincode.setText("(" + address.get("pincode") + ")");
        txtState.setText(address.get("state"));
        // The phone number is read from the key "mobile".
        txtPhone.setText(address.get("mobile"));


        return view;
    }
}
