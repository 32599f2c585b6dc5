/*
 * Fills the consent fragment's views from a ConsentRequest. The constructor locates the views
 * through mapBindings, stores them, tags the root with this binding and marks everything dirty;
 * setRequest stores a new request, sets a dirty bit and asks for a rebind. executeBindings later
 * takes the dirty bits under the object's lock, reads each request property, derives captions, a
 * status icon, a content description and two visibilities, and pushes them to the views. The
 * mDirtyFlags field links these steps: bit 0x1 means the request changed and bit 0x2 means a full
 * refresh.
 */
package dae.gdprconsent.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import dae.gdprconsent.BR;
import dae.gdprconsent.R;

public class FragmentGdprConsentBindingImpl extends FragmentGdprConsentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to fixed slots 10 to 17 of the bindings array; mapBindings fills the
        // remaining slots 0 to 9 itself, which is why the array has 18 entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.contentScroll, 10);
        sViewsWithIds.put(R.id.consentCard, 11);
        sViewsWithIds.put(R.id.consentLabel, 12);
        sViewsWithIds.put(R.id.whyNeededCard, 13);
        sViewsWithIds.put(R.id.whatCard, 14);
        sViewsWithIds.put(R.id.moreInformationCard, 15);
        sViewsWithIds.put(R.id.moreInformationButton, 16);
        sViewsWithIds.put(R.id.toTop, 17);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;
    /**
     * mboundView6 and mboundView7 have no public field in the parent class, so they are held here
     * to receive a visibility and the whyNeeded text.
     */
    @NonNull
    private final TextView mboundView6;
    @NonNull
    private final TextView mboundView7;

    public FragmentGdprConsentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private FragmentGdprConsentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot indexes must match sViewsWithIds and the layout's numbering; a wrong index binds
        // the wrong view or throws ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (androidx.appcompat.widget.SwitchCompat) bindings[5]
            , (androidx.cardview.widget.CardView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.ScrollView) bindings[10]
            , (android.widget.TextView) bindings[9]
            , (android.widget.Button) bindings[16]
            , (androidx.cardview.widget.CardView) bindings[15]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[17]
            , (android.widget.TextView) bindings[8]
            , (androidx.cardview.widget.CardView) bindings[14]
            , (androidx.cardview.widget.CardView) bindings[13]
            );
        // Resets each bound view's tag to null after mapping; setRootTag then stores this binding
        // on the root view so it can be found from there.
        this.category.setTag(null);
        this.consent.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.moreInfo.setTag(null);
        this.required.setTag(null);
        this.status.setTag(null);
        this.title.setTag(null);
        this.what.setTag(null);
        setRootTag(root);
        // Replaces the all-ones starting value of mDirtyFlags with 0x2 and schedules the first
        // pass, so the views show defaults even before any request is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR: executeBindings treats 0x1 and 0x2 alike, so earlier
                // bits add nothing to a full refresh.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit, including the all-ones starting value, counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other id returns false so the caller can tell the variable does not belong to this
        // layout; a value of the wrong type for BR.request throws ClassCastException.
        if (BR.request == variableId) {
            setRequest((dae.gdprconsent.ConsentRequest) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setRequest(@Nullable dae.gdprconsent.ConsentRequest Request) {
        // The field is written before the dirty bit is set under the lock, so a pass that takes
        // the lock and sees 0x1 also sees the new request.
        this.request = Request;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // notifyPropertyChanged tells listeners on this binding that request changed;
        // requestRebind then schedules executeBindings rather than updating the views at once.
        notifyPropertyChanged(BR.request);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, as the local field count is 0, so there is nothing
        // to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing the flags under the lock means a setRequest arriving during this
        // pass sets a fresh bit and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String requestCategory = null;
        java.lang.String requestWhat = null;
        java.lang.String requestMoreInformation = null;
        android.graphics.drawable.Drawable statusAndroidDra9 = null;
        java.lang.String requestTitle = null;
        java.lang.String requestWhyNeeded = null;
        boolean flag = false;
        java.lang.String statusAndroidStr10 = null;
        boolean requestIsConsented = false;
        java.lang.String requestIsRequiredRequi = null;
        boolean flag_0 = false;
        boolean consentedOrRequired = false;
        boolean requestIsRequired = false;
        dae.gdprconsent.ConsentRequest request = this.request;
        int consentedOrRequiredViewVisib = 0;
        int requiredAndroidViewVisib = 0;
        boolean requestIsChecked = false;

        // Either bit 0x1 or 0x2 triggers a full read. With a null request every read keeps its
        // default: texts null and every boolean false.
        if ((dirtyFlags & 0x3L) != 0) {



                if (request != null) {
                    // read request.isConsented()
                    requestIsConsented = request.isConsented();
                    // read request.whyNeeded
                    requestWhyNeeded = request.getWhyNeeded();
                    // read request.moreInformation
                    requestMoreInformation = request.getMoreInformation();
                    // read request.title
                    requestTitle = request.getTitle();
                    // read request.isConsented()
                    requestIsChecked = request.isConsented();
                    // read request.what
                    requestWhat = request.getWhat();
                    // read request.category
                    requestCategory = request.getCategory();
                    // read request.isRequired
                    requestIsRequired = request.isRequired();
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(requestIsConsented) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }

            // flag repeats isConsented and picks the status icon and description: true gives the
            // check-circle drawable and the consented text; false, or a null request, gives the
            // blank circle and the not-consented text.
            flag = requestIsChecked ? true : false;
            if((dirtyFlags & 0x3L) != 0) {
                if(flag ) {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x400L;
                }
            }
            // read request.isRequired() ? View.VISIBLE : View.GONE
            flag_0 = requestIsRequired ? true : false;
            // isRequired true shows the required TextView with the required caption; otherwise the
            // view is GONE, though its text is still set to the not-required caption.
            if((dirtyFlags & 0x3L) != 0) {
                if(flag_0) {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x4L;
                        dirtyFlags |= 0x100L;
                }
            }
            // read request.isConsented() ? @drawable/ic_check_circle_outline_black_36dp : @drawable/ic_checkbox_blank_circle_outline_black_36dp
            statusAndroidDra9 = ViewDataBinding.getDrawableFromResource(status, flag ? R.drawable.ic_check_circle_outline_black_36dp : R.drawable.ic_checkbox_blank_circle_outline_black_36dp);
            // read request.isConsented() ? @string/gdpr_image_alt_is_consented : @string/gdpr_image_alt_is_not_consented
            statusAndroidStr10 = flag ? status.getResources().getString(R.string.gdpr_image_alt_is_consented) : status.getResources().getString(R.string.gdpr_image_alt_is_not_consented);
            // read request.isRequired() ? View.VISIBLE : View.GONE
            requiredAndroidViewVisib = flag_0 ? android.view.View.VISIBLE : android.view.View.GONE;
            // read request.isRequired() ? @string/gdpr_caption_required : @string/gdpr_caption_not_required
            requestIsRequiredRequi = flag_0 ? required.getResources().getString(R.string.gdpr_caption_required) : required.getResources().getString(R.string.gdpr_caption_not_required);
        }

        if ((dirtyFlags & 0x3L) != 0) {
            // hidden once the request is consented or required
            consentedOrRequired = requestIsConsented || requestIsRequired;
            if((dirtyFlags & 0x3L) != 0) {
                if(consentedOrRequired) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }
            // Example: consented false and required true gives consentedOrRequired true, so
            // mboundView6 is GONE; with both false, as with a null request, it is VISIBLE.
            consentedOrRequiredViewVisib = consentedOrRequired ? android.view.View.GONE : android.view.View.VISIBLE;
        }
        // batch finished

        if ((dirtyFlags & 0x3L) != 0) {
            // All view updates sit under the same mask, so a change to one property refreshes
            // every view.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.category, requestCategory);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.consent, requestIsConsented);
            this.mboundView6.setVisibility(consentedOrRequiredViewVisib);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView7, requestWhyNeeded);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.moreInfo, requestMoreInformation);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.required, requestIsRequiredRequi);
            this.required.setVisibility(requiredAndroidViewVisib);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.status, statusAndroidDra9);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, requestTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.what, requestWhat);
            if (ViewDataBinding.getBuildSdkInt() >= 4) {
                this.status.setContentDescription(statusAndroidStr10);
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
