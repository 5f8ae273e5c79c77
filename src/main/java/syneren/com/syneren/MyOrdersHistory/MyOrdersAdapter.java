/*
 * Builds one list row per order map from MyOrders. Each row holds a prescription thumbnail loaded
 * through Volley's shared ImageLoader, the medicine, city and upload date, a coloured status label
 * and a reorder button. The reorder button reports its row position through the
 * customButtonListenerDashboard set by the caller, who resolves it back to an order. Tapping the
 * thumbnail opens a full-screen dialog with the same picture. Rows are recycled, so each getView
 * call sets every shown field again.
 */
package syneren.com.syneren.MyOrdersHistory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;

import syneren.com.syneren.AppController.AppController;
import syneren.com.syneren.R;

public class MyOrdersAdapter extends BaseAdapter {

    /**
     * Holds the caller's list object itself, so rows follow positions in that list.
     */
    ArrayList<HashMap<String,String>> arrayList = new ArrayList<>();
    private LayoutInflater inflater = null;
    /**
     * Taken from the app-wide singleton; getView fetches it again if it was null here.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    Activity activity;


    public MyOrdersAdapter(Activity _activity,ArrayList<HashMap<String,String>> _arrayList){
        this.arrayList = _arrayList;
        this.activity = _activity;
    }

    /**
     * Null until setCustomButtonListnerDashboard is called; until then reorder clicks do nothing.
     */
    customButtonListenerDashboard customListnerDashboard;
    public interface customButtonListenerDashboard {
        public void onButtonClickListner(int position);
    }


    public void setCustomButtonListnerDashboard(customButtonListenerDashboard listener) {
        this.customListnerDashboard = listener;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the order map; callers read arrayList instead.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Looked up once from the activity and kept for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row keeps its old contents and listeners, which the code below overwrites.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.dashboard_customized, null);

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        NetworkImageView iv_prescription = (NetworkImageView)convertView.findViewById(R.id.iv_prescription);
        TextView txt_medicine_for = (TextView)convertView.findViewById(R.id.txt_medicine_for);
        TextView txt_delivery_city = (TextView)convertView.findViewById(R.id.txt_delivery_city);
        TextView txt_upload_date = (TextView)convertView.findViewById(R.id.txt_upload_date);
        TextView txt_status = (TextView)convertView.findViewById(R.id.txt_status);
        Button btn_reorder = (Button)convertView.findViewById(R.id.btn_reorder);
        // A new listener is set on each bind and captures this call's position, replacing the one
        // from the row's previous order.
        btn_reorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (customListnerDashboard != null) {
                    customListnerDashboard.onButtonClickListner(position);
                }
            }
        });

        // Every map from MyOrders carries all four file keys, with "" for a missing file, so the
        // equals tests below can run.
        HashMap<String,String>order = arrayList.get(position);

        final String image = order.get("PRESCRIPTION_FILE");
        final String image1 = order.get("PRESCRIPTION_FILE1");
        final String image2 = order.get("PRESCRIPTION_FILE2");
        final String image3 = order.get("PRESCRIPTION_FILE3");

        // Shows the first non-empty url among the first three files, in that order; with none, a
        // recycled row lets go of the picture of the order it showed before.
        if (!image.equals("")){
            iv_prescription.setImageUrl(image, imageLoader);
        }else if (!image1.equals("")){
            iv_prescription.setImageUrl(image1, imageLoader);
        }else if (!image2.equals("")){
            iv_prescription.setImageUrl(image2, imageLoader);
        }else {
            iv_prescription.setImageUrl(null, imageLoader);
        }

        txt_medicine_for.setText(order.get("MEDICINE_FOR"));
        txt_delivery_city.setText(order.get("DELIVERY_CITY"));
        txt_upload_date.setText(order.get("UPLOAD_DATE"));

        String stat = order.get("STATUS");
        // Maps the server's status code to a label: "0" and "1" share orange, "2" is green and "4"
        // is red.
        if (stat.equals("0")){
            txt_status.setText("Pending");
            txt_status.setTextColor(Color.parseColor("#FFA500"));
        }else if (stat.equals("1")) {
            txt_status.setText("Dispatched");
            txt_status.setTextColor(Color.parseColor("#FFA500"));
        }else if (stat.equals("2")){
            txt_status.setText("Delivered");
            txt_status.setTextColor(Color.parseColor("#06A555"));
        }else if (stat.equals("4")){
            txt_status.setText("Delete");
            txt_status.setTextColor(Color.RED);
        }


        iv_prescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Built on each tap. The animation style is set on the window attributes before
                // show so it applies to the opening.
                final Dialog dialogShowFullImage = new Dialog(activity);
                WindowManager.LayoutParams lp = dialogShowFullImage.getWindow().getAttributes();
                lp.windowAnimations = R.style.PauseDialogAnimation;
                View viewShowFullImage = activity.getLayoutInflater().inflate(R.layout.showfullimagenetwork,null);
                dialogShowFullImage.setContentView(viewShowFullImage);
                dialogShowFullImage.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                dialogShowFullImage.show();
                // The picture fills the screen: in a window that only wraps it, it would measure 0
                // by 0 and never load.
                dialogShowFullImage.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                NetworkImageView iv_showfullimage_network = (NetworkImageView) viewShowFullImage.findViewById(R.id.iv_showfullimage_network);
                // Uses the same pick as the thumbnail, the first non-empty url among the first
                // three; with none, the dialog opens without a picture.
                if (!image.equals("")){
                    iv_showfullimage_network.setImageUrl(image, imageLoader);
                }else if (!image1.equals("")){
                    iv_showfullimage_network.setImageUrl(image1, imageLoader);
                }else if (!image2.equals("")){
                    iv_showfullimage_network.setImageUrl(image2, imageLoader);
                }

            }
        });

        return convertView;
    }



}
