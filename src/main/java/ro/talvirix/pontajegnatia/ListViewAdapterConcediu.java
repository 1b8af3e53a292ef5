/*
 * Shows leave entries, one HashMap per row keyed by the ID, DATA_INCEPUT, DATA_END, TIP and STATUS
 * constants, in the TextViews of list_columns_concediu. getView reuses a recycled row view when
 * one is passed and inflates a new one otherwise, then fills every field from list on each call.
 * The list is held by reference, so changes to it appear after the adapter is told the data
 * changed.
 */
package ro.talvirix.pontajegnatia;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewAdapterConcediu extends BaseAdapter {


    /**
     * These fields are overwritten on each getView call and point to the views of the row bound
     * last.
     */
    TextView idTxt, dataInceput,dataEnd,tip,status;
    public static final String DATA_INCEPUT = "DataInceput";
    public static final String TIP = "Tip";
    public static final String DATA_END = "DataEnd";
    public static final String STATUS = "status";
    public static final String ID = "id";


    Activity activity;
    public ArrayList<HashMap<String, String>> list; // the data model

    public ListViewAdapterConcediu(Activity activity, ArrayList<HashMap<String, String>> list)

    {
        super();

        // set the attributes
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        // return the size of the data model
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View vi, ViewGroup parent) {


        LayoutInflater inflater = activity.getLayoutInflater();

        if (vi == null) {

            // Inflated with no parent, so the row layout's own root layout parameters are not
            // applied from a parent.
            vi = inflater.inflate(R.layout.list_columns_concediu, null);

        }

        // look up the views of the row being filled
        idTxt = (TextView) vi.findViewById(R.id.idTxt);
        dataInceput = (TextView) vi.findViewById(R.id.txtDataInceput);
        dataEnd = (TextView) vi.findViewById(R.id.txtDataEnd);
        tip = (TextView) vi.findViewById(R.id.txtTip);
        status = (TextView) vi.findViewById(R.id.statusTxt);

        // fill the view with data from the data model
        HashMap<String, String> map;
        map = list.get(position);

        idTxt.setText(map.get(ID));
        dataInceput.setText(map.get(DATA_INCEPUT));
        dataEnd.setText(map.get(DATA_END));
        tip.setText(map.get(TIP));
        status.setText(map.get(STATUS));

        return vi;

    }

}
