package com.mellevan.withsea.contact;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.JamoUtils;

import java.util.ArrayList;

import org.apache.commons.lang.ArrayUtils;

/**
 * Array adapter of contacts whose filter matches the name by Korean jamo decomposition or the
 * phone number by the typed text. originalItems keeps the full list while items shows the filtered
 * view.
 */
public abstract class ContactFilterableArrayAdapter extends ArrayAdapter<ContactInfoBucket> implements Filterable {

    protected ArrayList<ContactInfoBucket> items;
    private ArrayList<ContactInfoBucket> originalItems;
    private ContactFilter filter = new ContactFilter();
    private AfterFilterEvent evt;

    /**
     * @param items the list shown; the filter clears and refills it in place
     */
    public ContactFilterableArrayAdapter(Context context, ArrayList<ContactInfoBucket> items, int layout) {
        super(context, layout, items);
        this.items = items;
        originalItems = new ArrayList<ContactInfoBucket>(items);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Called on the UI thread after each filtering, with the contacts now shown.
     */
    public void setOnAfterFilterEvent(AfterFilterEvent evt) throws WSException {
        try {
            this.evt = evt;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * The unfiltered contacts (the same bucket objects, so check states set on shown rows are
     * kept).
     */
    public ArrayList<ContactInfoBucket> getOriginalItems() throws WSException {
        try {
            return originalItems;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public interface AfterFilterEvent {
        void afterPublish(ArrayList<ContactInfoBucket> items);
    }

    private class ContactFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            if (constraint == null || constraint.length() == 0) {
                result.values = originalItems;
                result.count = originalItems.size();
            } else {
                ArrayList<ContactInfoBucket> filteredList = new ArrayList<ContactInfoBucket>();
                char[] filterarr = constraint.toString().toCharArray();
                Character[] filterbox = ArrayUtils.toObject(JamoUtils.getJaMoArray(filterarr));
                for (ContactInfoBucket bucket : originalItems) {
                    // A contact matches by name, or by a phone containing the typed text.
                    boolean toAdd = JamoUtils.isFilterContain(filterarr, filterbox, bucket.name)
                            || (bucket.phone != null && bucket.phone.contains(constraint));
                    if (toAdd) {
                        filteredList.add(bucket);
                    }
                }
                result.values = filteredList;
                result.count = filteredList.size();
            }
            return result;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<ContactInfoBucket> shown = (ArrayList<ContactInfoBucket>) results.values;
            clear();
            addAll(shown);
            notifyDataSetChanged();
            if (evt != null) {
                evt.afterPublish(shown);
            }
        }
    }
}
