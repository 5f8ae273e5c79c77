/*
 * Adapter that gives the grid one text tile per string in its list and colours the first four
 * tiles by position. getView inflates a new tile on each call and sets its text from the entry at
 * that position. No item object or id is exposed, so clicks are resolved by position alone.
 */
package syneren.com.syneren.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import syneren.com.syneren.R;

public class GridWocAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> arrayListWocText = new ArrayList<>();

    public GridWocAdapter(Context c, ArrayList<String> _arrayListWocText) {
        mContext = c;
        // The caller's list is stored, not copied, so getCount and getView see later changes to
        // it.
        arrayListWocText = _arrayListWocText;
    }

    @Override
    public int getCount() {
        return arrayListWocText.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View grid;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh view is inflated for every position; the recycled view is never reused
        // Inflating with a null parent means the layout's root layout params are not applied.
        grid = inflater.inflate(R.layout.grid_custom_woc, null);

        TextView textView = (TextView) grid.findViewById(R.id.grid_woc_text);
        textView.setText(arrayListWocText.get(i));
        // Positions past 3 keep the layout's own background.
        switch (i) {
            case 0:
                textView.setBackgroundColor(Color.parseColor("#ff7774"));
                break;
            case 1:
                textView.setBackgroundColor(Color.parseColor("#ff9934"));
                break;
            case 2:
                textView.setBackgroundColor(Color.parseColor("#0cbe8d"));
                break;
            case 3:
                textView.setBackgroundColor(Color.parseColor("#65c4ec"));
                break;
        }

        return grid;
    }
}
