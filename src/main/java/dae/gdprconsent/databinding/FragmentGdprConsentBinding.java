/*
 * Declares the typed view holder for the fragment_gdpr_consent layout: one final field per
 * identified view, plus a bindable ConsentRequest that a subclass renders. The static inflate and
 * bind factories pass the layout resource id to ViewDataBinding, which builds the binding, and
 * cast the result to this type. The overloads without a component fill in DataBindingUtil's
 * default component. Callers then supply data through setRequest, whose body lives in the
 * subclass.
 */
package dae.gdprconsent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import dae.gdprconsent.ConsentRequest;
import dae.gdprconsent.R;

public abstract class FragmentGdprConsentBinding extends ViewDataBinding {
  @NonNull
  public final TextView category;

  @NonNull
  public final SwitchCompat consent;

  @NonNull
  public final CardView consentCard;

  @NonNull
  public final TextView consentLabel;

  @NonNull
  public final ScrollView contentScroll;

  @NonNull
  public final TextView moreInfo;

  @NonNull
  public final Button moreInformationButton;

  @NonNull
  public final CardView moreInformationCard;

  @NonNull
  public final TextView required;

  @NonNull
  public final ImageView status;

  @NonNull
  public final TextView title;

  @NonNull
  public final FloatingActionButton toTop;

  @NonNull
  public final TextView what;

  @NonNull
  public final CardView whatCard;

  @NonNull
  public final CardView whyNeededCard;

  @Bindable
  protected ConsentRequest request;

  /**
   * Receives views the subclass has already located and stores them; _localFieldCount is passed to
   * ViewDataBinding as the number of observed fields.
   */
  protected FragmentGdprConsentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView category, SwitchCompat consent, CardView consentCard, TextView consentLabel,
      ScrollView contentScroll, TextView moreInfo, Button moreInformationButton,
      CardView moreInformationCard, TextView required, ImageView status, TextView title,
      FloatingActionButton toTop, TextView what, CardView whatCard, CardView whyNeededCard) {
    super(_bindingComponent, _root, _localFieldCount);
    this.category = category;
    this.consent = consent;
    this.consentCard = consentCard;
    this.consentLabel = consentLabel;
    this.contentScroll = contentScroll;
    this.moreInfo = moreInfo;
    this.moreInformationButton = moreInformationButton;
    this.moreInformationCard = moreInformationCard;
    this.required = required;
    this.status = status;
    this.title = title;
    this.toTop = toTop;
    this.what = what;
    this.whatCard = whatCard;
    this.whyNeededCard = whyNeededCard;
  }

  public abstract void setRequest(@Nullable ConsentRequest request);

  @Nullable
  public ConsentRequest getRequest() {
    return request;
  }

  @NonNull
  public static FragmentGdprConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component; attachToRoot decides whether the inflated layout is
    // added to root or root only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentGdprConsentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentGdprConsentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentGdprConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return (FragmentGdprConsentBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_gdpr_consent, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentGdprConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the returned root view is detached and gets no parent
    // layout parameters.
    return (FragmentGdprConsentBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_gdpr_consent, null, false, component);
  }

  @Deprecated
  public static FragmentGdprConsentBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view already inflated from fragment_gdpr_consent instead of inflating a new one.
    return (FragmentGdprConsentBinding)ViewDataBinding.bind(component, view, R.layout.fragment_gdpr_consent);
  }
}
