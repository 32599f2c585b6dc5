/*
 * Resolves data binding classes for this module's one layout: a layout resource id is turned into
 * a local constant through a lookup table, the root view's tag is checked against the expected
 * string, and a FragmentGdprConsentBindingImpl is built. The nested lookup classes map tag strings
 * back to layout ids and variable ids to their names.
 */
package dae.gdprconsent;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import dae.gdprconsent.databinding.FragmentGdprConsentBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    private final static int LAYOUT_FRAGMENTGDPRCONSENT = 1;

    /**
     * SparseIntArray.get returns 0 for absent keys, so local constants must stay above 0 to be
     * told apart from a layout this mapper does not know, which ends in a null result.
     */
    private final static SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_gdpr_consent, LAYOUT_FRAGMENTGDPRCONSENT);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view,
            int layoutId) {
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_FRAGMENTGDPRCONSENT: {
                    // The tag must match exactly; a tagged view carrying any other tag throws
                    // rather than returning null.
                    if("layout/fragment_gdpr_consent_0".equals(tag)) {
                        return new FragmentGdprConsentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_gdpr_consent is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
            int layoutId) {
        // Only checks that the first view carries a tag; no binding is built from several root
        // views here, so every call that does not throw returns null.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // Unknown tags give 0, the same value as a null tag.
        Integer tmpVal = InnerLayoutIdLookup.layoutIds.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // SparseArray.get yields null for any id other than 0 and 1.
        String tmpVal = InnerBrLookup.brNames.get(localId);
        return tmpVal;
    }

    private static class InnerBrLookup {
        static final SparseArray<String> brNames = new SparseArray<String>(2);
        static {
            brNames.put(0, "_all");
            brNames.put(1, "request");
        }
    }

    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(1);

        static {
            layoutIds.put("layout/fragment_gdpr_consent_0", R.layout.fragment_gdpr_consent);
        }
    }
}
