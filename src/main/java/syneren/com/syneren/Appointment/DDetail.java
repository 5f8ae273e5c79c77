/*
 * Shows one doctor's profile. onCreate reads the doctor id from the DOCTER_ID extra and starts
 * FetchDocterDetails, which sends it to dgetdoctor.php behind a spinner, then parses the JSON
 * reply and fills the image and text views. showBlogsOfDr and bookAppointment pass on that extra
 * id, and bookAppointment also passes the full name parsed from the reply, to DrBlogs and
 * BookAppointment. FetchDCenters fetches a centre list and walks its JSON array, and
 * DCentersAdapter renders rows from maps keyed FULL_NAME, QUALIFICATION, ADDRESS and MOBILE. The
 * toolbar's up arrow and the back key both leave with the same exit animation.
 */
package syneren.com.syneren.Appointment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syneren.com.syneren.AppController.AppController;
import syneren.com.syneren.R;
import syneren.com.syneren.WebServices;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DDetail extends AppCompatActivity{
    TextView txtFullName,txtQualification,txtDLocalityDetails,txtDAddressDetails,txtDCityDetails,txtDStateDetails,txtDMobileDetails,txtDEmailDetails,txtDFeesDetails,txt_days_details,txt_dayTime_details;
    NetworkImageView niv_Ddetails;
    ListView listDCenters;
    /**
     * One loader from the AppController singleton, used by setImageUrl when the reply arrives.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * dId is the DOCTER_ID extra. dFullName stays null until a reply row is parsed, so a
     * bookAppointment tap before then sends null as DOCTER_NAME.
     */
    String dId,dFullName;

    /**
     * Extra key under which callers such as DList.onItemClick put the doctor id.
     */
    public static final String DOCTER_ID="docter_id";
    /**
     * Holds the "id" field of the last row parsed by FetchDocterDetails, kept apart from dId.
     */
    String id;
    FetchDocterDetails fetchDocterDetails;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showddetail);
        dId=getIntent().getStringExtra(DOCTER_ID);
        // execute() runs onPreExecute, and so shows the dialog, before it returns. onPostExecute
        // is posted to the main thread, so it cannot run until onCreate has finished binding the
        // views below.
        fetchDocterDetails=new FetchDocterDetails(dId);
        fetchDocterDetails.execute();

        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar_D_details);
        toolbar.setTitle("Doctor Details");
        setSupportActionBar(toolbar);
        // The up arrow reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        niv_Ddetails=(NetworkImageView)findViewById(R.id.iv_d_pic_details);
        txtFullName=(TextView)findViewById(R.id.txtDFullNameDetails);
        txtQualification=(TextView)findViewById(R.id.txtDQualificationDetails);
        txtDLocalityDetails=(TextView)findViewById(R.id.txtDLocalityDetails);
        txtDAddressDetails=(TextView)findViewById(R.id.txtDAddressDetails);
        txtDCityDetails=(TextView)findViewById(R.id.txtDCityDetails);
        txtDStateDetails=(TextView)findViewById(R.id.txtDStateDetails);
        txtDMobileDetails=(TextView)findViewById(R.id.txtDMobileDetails);
        txtDEmailDetails=(TextView)findViewById(R.id.txtDEmailDetails);
        txtDFeesDetails=(TextView)findViewById(R.id.txtDFeesDetails);
        txt_dayTime_details=(TextView)findViewById(R.id.txt_dayTime_details);
        txt_days_details=(TextView)findViewById(R.id.txt_days_details);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the base context so that views inflated by this activity get its
        // fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The fetch's dialog belongs to this window, so it closes with it (a screen recreated on
        // rotation fetches again).
        if (fetchDocterDetails.pDialog != null) {
            fetchDocterDetails.pDialog.dismiss();
        }
    }

    /**
     * Passes the extra doctor id under "dr_id". The single View parameter is the signature a
     * layout onClick attribute needs.
     */
    public void showBlogsOfDr(View view){
        Intent i = new Intent(this, DrBlogs.class);
        i.putExtra("dr_id",dId);
        startActivity(i);
    }

    public void bookAppointment(View v){
        Intent iToBookAppointment=new Intent(DDetail.this, BookAppointment.class);
        // This key is the literal "DOCTER_ID", not the value of the DOCTER_ID constant
        // ("docter_id") that this class reads.
        iToBookAppointment.putExtra("DOCTER_ID",dId);
        iToBookAppointment.putExtra("DOCTER_NAME",dFullName);
        startActivity(iToBookAppointment);
    }

    public class FetchDCenters extends AsyncTask<Void,Void,String> implements AdapterView.OnItemClickListener {
        String dId;
        public FetchDCenters(String _dId){
            dId=_dId;
        }
        @Override
        protected String doInBackground(Void... params) {
            // The doctor id and this URL go to WebServices.fetchDocterCenters, and whatever string
            // it returns, null included, reaches onPostExecute.
            String url=getResources().getString(R.string.url)+"  .php";
            WebServices webServicesObject=new WebServices();
            return webServicesObject.fetchDocterCenters(dId,url);
        }

        @Override
        protected void onPostExecute(String result) {
            if(result!=null){
                Log.e("Docter Centers",result);
                try{
                    // Expects the same result/data shape that FetchDocterDetails parses.
                    JSONObject jsonObjectMain=new JSONObject(result);
                    jsonObjectMain.getString("result");
                    String msg=jsonObjectMain.getString("data");
                    JSONArray jsonArray=new JSONArray(msg);
                    for(int i=0;i<jsonArray.length();i++){
                        jsonArray.getJSONObject(i);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    }

    /**
     * Runs the detail request off the main thread. pDialog is shown from onPreExecute until
     * onPostExecute or the activity's onDestroy dismisses it.
     */
    public class FetchDocterDetails extends AsyncTask<Void,Void,String> {
        String dId;
        private ProgressDialog pDialog;
        /**
         * Private, but the enclosing activity can still call it because this is a nested class.
         */
        private FetchDocterDetails(String _dId){
            dId=_dId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(DDetail.this);
            pDialog.setMessage("Fetching Doctor Details");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setIndeterminate(true);
            pDialog.setProgress(0);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String url=getResources().getString(R.string.url)+"dgetdoctor.php";
            WebServices webServicesObject=new WebServices();
            // Returns the raw reply text. A null reply is treated as an unreachable server.
            return webServicesObject.fetchDocterDetails(dId,url);
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed first so the spinner closes on every path: a parsed reply, a JSON error or
            // a null result.
            if (pDialog != null) {
                pDialog.dismiss();
            }
            if(result!=null){
                Log.e("Doctor Details",result);
                try{
                    // Expects an object with "result" and "data". The value of "result" is
                    // discarded, but getString throws JSONException when the key is absent, which
                    // skips all parsing. "data" is read as text and parsed as a JSON array.
                    JSONObject jsonObjectMain=new JSONObject(result);
                    jsonObjectMain.getString("result");
                    String msg=jsonObjectMain.getString("data");
                    JSONArray jsonArray=new JSONArray(msg);
                    // Each row overwrites the same field and views. With two rows, the screen and
                    // dFullName show the second one, and an empty array leaves the layout's
                    // default text.
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObjectSub=jsonArray.getJSONObject(i);
                        DDetail.this.id=jsonObjectSub.getString("id");
                        niv_Ddetails.setImageUrl(getResources().getString(R.string.urldpic)+jsonObjectSub.getString("d_img"),imageLoader);
                        // The three parts are joined with single spaces. For example, fname "A",
                        // an empty mname and lname "B" give "A  B" with two spaces.
                        dFullName=jsonObjectSub.getString("fname")+" "+jsonObjectSub.getString("mname")+" "+jsonObjectSub.getString("lname");
                        txtFullName.setText(jsonObjectSub.getString("fname")+" "+jsonObjectSub.getString("mname")+" "+jsonObjectSub.getString("lname"));
                        txtQualification.setText(jsonObjectSub.getString("qualification"));
                        txtDLocalityDetails.setText(jsonObjectSub.getString("loality"));
                        txtDAddressDetails.setText(jsonObjectSub.getString("address"));
                        txtDCityDetails.setText(jsonObjectSub.getString("city"));
                        txtDStateDetails.setText(jsonObjectSub.getString("state"));
                        // Labels are added here, so the reply holds bare values, e.g. "Phone: "
                        // before the number and " INR" after the fee.
                        txtDMobileDetails.setText("Phone: "+jsonObjectSub.getString("mobile"));
                        txtDEmailDetails.setText("Email: "+jsonObjectSub.getString("email_id"));
                        txtDFeesDetails.setText(jsonObjectSub.getString("fees")+" INR");

                        txt_dayTime_details.setText(jsonObjectSub.getString("timing"));


                    }
                }catch (JSONException e){
                    // A missing key stops the loop at that field. Views set before it keep their
                    // new text, later ones keep the layout's, and no toast appears.
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(DDetail.this, "Could not reach the server", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Renders rows from maps keyed FULL_NAME, QUALIFICATION, ADDRESS and MOBILE, in the order of
     * the list it is given.
     */
    public class DCentersAdapter extends BaseAdapter {
        ArrayList<HashMap<String,String>> arrayList=new ArrayList<>();

        private LayoutInflater inflater = null;
        TextView txtDFullName, txtDQualification,  txtDAddress,  txtDMobile;
        public DCentersAdapter(ArrayList<HashMap<String, String>> _arrayList) {
            this.arrayList = _arrayList;
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the map. getItemAtPosition on the list therefore
            // yields an Integer index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The inflater is fetched from the enclosing activity on the first getView call only.
            if(inflater==null){
                inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            // A recycled row is reused as is, but its views are looked up again on every call. The
            // TextView fields therefore point only at the row bound most recently.
            if(convertView==null){
                convertView=inflater.inflate(R.layout.d_centers_custom,null);
            }
            txtDFullName=(TextView) convertView.findViewById(R.id.txtDFullName);
            txtDQualification=(TextView) convertView.findViewById(R.id.txtDQualification);
            txtDAddress=(TextView) convertView.findViewById(R.id.txtDAddress);
            txtDMobile=(TextView) convertView.findViewById(R.id.txtDMobile);

            // A missing key gives null, which TextView.setText shows as empty text.
            HashMap<String,String> map=arrayList.get(position);
            txtDFullName.setText(map.get("FULL_NAME"));
            txtDQualification.setText(map.get("QUALIFICATION"));
            txtDAddress.setText(map.get("ADDRESS"));
            txtDMobile.setText(map.get("MOBILE"));
            return convertView;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True is returned for every item, including ones not handled here.
        switch (item.getItemId()){
            case android.R.id.home:
               onBackPressed();
                break;

        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity. The transition call must come right after so it replaces
        // the default animation: stable for the screen coming back, trans_right_out for this one.
        super.onBackPressed();

        overridePendingTransition(R.anim.stable, R.anim.trans_right_out);
    }
}
