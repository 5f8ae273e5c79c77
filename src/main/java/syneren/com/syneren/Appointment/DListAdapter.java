/*
 * Renders DList's doctor rows. Each map's D_PIC URL goes to a Volley NetworkImageView through the
 * app-wide ImageLoader, and FULL_NAME, QUALIFICATION, ADDRESS and MOBILE fill the row's text
 * views. Row count and order follow the list passed in, which DList keeps aligned with its
 * parallel id list.
 */
package syneren.com.syneren.Appointment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;

import syneren.com.syneren.AppController.AppController;
import syneren.com.syneren.R;

public class DListAdapter extends BaseAdapter {
    ArrayList<HashMap<String,String>> arrayList=new ArrayList<>();
    Activity activity;
    private LayoutInflater inflater = null;
    TextView txtDFullName, txtDQualification,  txtDAddress,  txtDMobile;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * Keeps the caller's list object itself, so the row count reflects that list as it is when the
     * view asks.
     */
    public DListAdapter(Activity _activity,ArrayList<HashMap<String, String>> _arrayList) {
        this.activity=_activity;
        this.arrayList = _arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the map, so callers get an index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(inflater==null){
            // The inflater comes from the activity on the first getView call only.
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if(convertView==null){
            convertView=inflater.inflate(R.layout.showspecializationdocterlist_custom,null);
        }
        // Fetches the loader again if it was null when the field was set.
        if(imageLoader==null){
            imageLoader = AppController.getInstance().getImageLoader();
        }

        // A recycled row keeps its layout, but its views are looked up again each call.
        // setImageUrl then points the image at this row's URL.
        NetworkImageView iv_d_pic=(NetworkImageView) convertView.findViewById(R.id.iv_d_pic);
        txtDFullName=(TextView) convertView.findViewById(R.id.txtDFullName);
        txtDQualification=(TextView) convertView.findViewById(R.id.txtDQualification);
        txtDAddress=(TextView) convertView.findViewById(R.id.txtDAddress);
        txtDMobile=(TextView) convertView.findViewById(R.id.txtDMobile);

        HashMap<String,String> map=arrayList.get(position);
        iv_d_pic.setImageUrl(map.get("D_PIC"),imageLoader);
        txtDFullName.setText(map.get("FULL_NAME"));
        txtDQualification.setText(map.get("QUALIFICATION"));
        txtDAddress.setText(map.get("ADDRESS"));
        txtDMobile.setText(map.get("MOBILE"));
        return convertView;
    }
}
