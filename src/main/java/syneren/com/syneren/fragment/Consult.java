/*
 * Fragment that shows a grid of four options, a button and a card, each of which opens another
 * screen. A grid tap goes to onItemClick, where the list position picks the activity. The button
 * opens a fixed web address in whichever app handles it, and ButterKnife wires the card to
 * consultFree. The binding made in onCreateView is released in onDestroyView, so the two must stay
 * paired.
 */
package syneren.com.syneren.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;

import syneren.com.syneren.ConsultOnline.Consult_Online;
import syneren.com.syneren.ECommCategory.Categories;
import syneren.com.syneren.R;
import syneren.com.syneren.WinOverCancer.SearchDoctors;
import syneren.com.syneren.WinOverCancer.UploadPresWoc;
import syneren.com.syneren.WinOverCancerPatho.UploadPathoWoc;

public class Consult extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener {

    View view;
    GridView grid;
    /**
     * GridWocAdapter holds this same list by reference and draws one tile per entry.
     */
    private ArrayList<String> arrayListWocText = new ArrayList<>();
    Button btn_visit_woc;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.consult, container, false);
        grid = view.findViewById(R.id.grid_woc);

        // The order of these entries must match the position switch in onItemClick and the colour
        // switch in GridWocAdapter. Cleared first, as a recreated view comes here again.
        arrayListWocText.clear();
        arrayListWocText.add("Find a Doctor (Oncologist) & Book Appointment");
        arrayListWocText.add("Buy Subsidized/ Discounted Prescribed Medicines");
        arrayListWocText.add("Get Subsidized/ Discounted Pathology Test Done");
        arrayListWocText.add("Get Free Prosthetic Bra For Breast Cancer Survivors");

        btn_visit_woc = view.findViewById(R.id.btn_visit_woc);
        btn_visit_woc.setOnClickListener(this);

        GridWocAdapter adapter = new GridWocAdapter(getActivity(), arrayListWocText);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);

        // Binds the cv_cf card's click to consultFree. onDestroyView needs the Unbinder kept here.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.cv_cf)
    public void consultFree()
    {

        startActivity(new Intent(getActivity(), Consult_Online.class));
    }
    private Unbinder unbinder;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the card's click listener and drops the binding; a second call throws.
        unbinder.unbind();
    }

   @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside 0 to 3 do nothing.
        switch (position)
        {
            case 0:
                startActivity(new Intent(getActivity(),SearchDoctors.class));
                break;
            case 1:
                startActivity(new Intent(getActivity(),UploadPresWoc.class));
                break;
            case 2:
                startActivity(new Intent(getActivity(),UploadPathoWoc.class));
                break;
            case 3:
                startActivity(new Intent(getActivity(),Categories.class));
        }
    }

    @Override
    public void onClick(View v) {
        String url = "http://partner-site.example/";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
}
