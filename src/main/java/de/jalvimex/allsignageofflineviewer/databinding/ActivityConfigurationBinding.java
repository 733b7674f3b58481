/*
 * Wraps the views of the activity_configuration layout, a ScrollView root plus 67 descendant
 * views, in one object whose public final fields give typed access without repeated lookups.
 * Callers either use an inflate overload, which inflates the layout resource and hands the root to
 * bind, or call bind directly on a root they already hold. bind looks up every ID in a fixed
 * order, stops at the first one it cannot find and throws, so a returned binding always has every
 * field set. Instances share no state; each call to bind or inflate builds a new object around the
 * views it is given.
 */
package de.jalvimex.allsignageofflineviewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.jalvimex.allsignageofflineviewer.R;

/**
 * Holds references only: it sets no listeners and reads no view state, so any behaviour on these
 * views is attached by whoever receives the binding.
 */
public final class ActivityConfigurationBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; bind fills it by casting the very view it was given,
   * so it is the caller's object, not a copy.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public field is final and set once in the constructor; because bind throws before
   * constructing when any lookup returns null, none of them is null on a binding that was
   * returned.
   */
  @NonNull
  public final RelativeLayout advancedOptionsLayout;

  @NonNull
  public final Button advancedOptionsOpener;

  @NonNull
  public final TextView appSettingsDescription;

  @NonNull
  public final TextView appVersion;

  /**
   * One of three Spinner fields, together with rotation and screenshotTiming; the binding only
   * holds the reference, so any selection is read from the view itself at the time it is needed.
   */
  @NonNull
  public final Spinner autoAppRestart;

  @NonNull
  public final LinearLayout autoLicenseCheck;

  @NonNull
  public final SwitchCompat autoUpdate;

  @NonNull
  public final LinearLayout autoUpdateLayout;

  @NonNull
  public final Button backToButton;

  /**
   * Typed as ConstraintLayout, so the view carrying configuration_settings must be that class or a
   * subclass; otherwise bind fails with a ClassCastException rather than the missing-ID exception.
   */
  @NonNull
  public final ConstraintLayout configurationSettings;

  @NonNull
  public final TextView deviceId;

  @NonNull
  public final ImageView deviceIdQr;

  @NonNull
  public final TextView deviceIdText;

  @NonNull
  public final Button downloadButton;

  @NonNull
  public final SwitchCompat enableChangeConfiguration;

  @NonNull
  public final LinearLayout enableChangeConfigurationLayout;

  @NonNull
  public final SwitchCompat enableConfigShare;

  @NonNull
  public final LinearLayout enableConfigShareLayout;

  /**
   * Switch fields like this one sit next to a LinearLayout field with the same name plus Layout;
   * the two are found under distinct IDs, so either can be missing on its own and each is checked
   * separately.
   */
  @NonNull
  public final SwitchCompat enableMqtt;

  @NonNull
  public final LinearLayout enableMqttLayout;

  @NonNull
  public final SwitchCompat enableStreaming;

  @NonNull
  public final LinearLayout enableStreamingLayout;

  @NonNull
  public final TextView extractionProgress;

  @NonNull
  public final Button fileButton;

  @NonNull
  public final Button forceClose;

  @NonNull
  public final Button getApkButton;

  @NonNull
  public final Button getPlaystoreButton;

  @NonNull
  public final TextView heading;

  @NonNull
  public final RelativeLayout headingLayout;

  /**
   * One of two TableLayout fields, with homeRootOption; like every field here it is only located
   * by bind, never configured.
   */
  @NonNull
  public final TableLayout homeOption;

  @NonNull
  public final TextView homeRootDescription;

  @NonNull
  public final TableLayout homeRootOption;

  @NonNull
  public final TextView licensedUntilText;

  @NonNull
  public final TextView licensedUntilTextValue;

  @NonNull
  public final SwitchCompat lockTask;

  @NonNull
  public final LinearLayout lockingOption;

  @NonNull
  public final TextView newVersionAvailable;

  @NonNull
  public final Button openAppSettings;

  @NonNull
  public final LinearLayout playlistButtons;

  /**
   * The only ProgressBar field; the binding does not touch its progress or visibility.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button removeDeviceAdminButton;

  @NonNull
  public final SwitchCompat requireCamera;

  @NonNull
  public final LinearLayout requireCameraLayout;

  @NonNull
  public final Button resetId;

  @NonNull
  public final LinearLayout restartOption;

  @NonNull
  public final Spinner rotation;

  @NonNull
  public final LinearLayout rotationSettings;

  @NonNull
  public final SwitchCompat screenshot;

  @NonNull
  public final LinearLayout screenshotOption;

  @NonNull
  public final SwitchCompat screenshotRoot;

  @NonNull
  public final LinearLayout screenshotRootOption;

  @NonNull
  public final Spinner screenshotTiming;

  @NonNull
  public final LinearLayout screenshotTimingOption;

  @NonNull
  public final Button setHome;

  @NonNull
  public final Button setHomeRoot;

  @NonNull
  public final SwitchCompat setLicense;

  /**
   * Typed as a LinearLayout and found under the camelCase ID setPassword, while setPasswordButton
   * is a Button found under set_password_button; the two are easy to mix up when wiring behaviour.
   */
  @NonNull
  public final LinearLayout setPassword;

  @NonNull
  public final Button setPasswordButton;

  @NonNull
  public final TextView spaceText;

  @NonNull
  public final TextView spaceTextValue;

  @NonNull
  public final Button startView;

  @NonNull
  public final LinearLayout updateButtons;

  @NonNull
  public final Button webViewBetaButton;

  @NonNull
  public final Button webViewButton;

  @NonNull
  public final LinearLayout webViewButtons;

  /**
   * Fields, constructor parameters, assignments, bind's lookups and its constructor arguments all
   * follow the same alphabetical order; the parameter and argument lists must match position by
   * position, and keeping the others aligned makes that easy to check.
   */
  @NonNull
  public final TextView webViewVersion;

  @NonNull
  public final TextView webViewVersionText;

  /**
   * Private, so bind is the only way to build an instance. Parameters are positional and must stay
   * in step with the argument list in bind; many share a type, so a swapped pair would still
   * compile and silently point fields at the wrong views.
   */
  private ActivityConfigurationBinding(@NonNull ScrollView rootView,
      @NonNull RelativeLayout advancedOptionsLayout, @NonNull Button advancedOptionsOpener,
      @NonNull TextView appSettingsDescription, @NonNull TextView appVersion,
      @NonNull Spinner autoAppRestart, @NonNull LinearLayout autoLicenseCheck,
      @NonNull SwitchCompat autoUpdate, @NonNull LinearLayout autoUpdateLayout,
      @NonNull Button backToButton, @NonNull ConstraintLayout configurationSettings,
      @NonNull TextView deviceId, @NonNull ImageView deviceIdQr, @NonNull TextView deviceIdText,
      @NonNull Button downloadButton, @NonNull SwitchCompat enableChangeConfiguration,
      @NonNull LinearLayout enableChangeConfigurationLayout,
      @NonNull SwitchCompat enableConfigShare,
      @NonNull LinearLayout enableConfigShareLayout, @NonNull SwitchCompat enableMqtt,
      @NonNull LinearLayout enableMqttLayout, @NonNull SwitchCompat enableStreaming,
      @NonNull LinearLayout enableStreamingLayout, @NonNull TextView extractionProgress,
      @NonNull Button fileButton, @NonNull Button forceClose, @NonNull Button getApkButton,
      @NonNull Button getPlaystoreButton, @NonNull TextView heading,
      @NonNull RelativeLayout headingLayout, @NonNull TableLayout homeOption,
      @NonNull TextView homeRootDescription, @NonNull TableLayout homeRootOption,
      @NonNull TextView licensedUntilText, @NonNull TextView licensedUntilTextValue,
      @NonNull SwitchCompat lockTask, @NonNull LinearLayout lockingOption,
      @NonNull TextView newVersionAvailable, @NonNull Button openAppSettings,
      @NonNull LinearLayout playlistButtons, @NonNull ProgressBar progressBar,
      @NonNull Button removeDeviceAdminButton, @NonNull SwitchCompat requireCamera,
      @NonNull LinearLayout requireCameraLayout, @NonNull Button resetId,
      @NonNull LinearLayout restartOption, @NonNull Spinner rotation,
      @NonNull LinearLayout rotationSettings, @NonNull SwitchCompat screenshot,
      @NonNull LinearLayout screenshotOption, @NonNull SwitchCompat screenshotRoot,
      @NonNull LinearLayout screenshotRootOption, @NonNull Spinner screenshotTiming,
      @NonNull LinearLayout screenshotTimingOption, @NonNull Button setHome,
      @NonNull Button setHomeRoot, @NonNull SwitchCompat setLicense,
      @NonNull LinearLayout setPassword, @NonNull Button setPasswordButton,
      @NonNull TextView spaceText, @NonNull TextView spaceTextValue, @NonNull Button startView,
      @NonNull LinearLayout updateButtons, @NonNull Button webViewBetaButton,
      @NonNull Button webViewButton, @NonNull LinearLayout webViewButtons,
      @NonNull TextView webViewVersion, @NonNull TextView webViewVersionText) {
    // Plain assignments with no checks; the non-null guarantee comes entirely from bind having
    // tested every view before calling here.
    this.rootView = rootView;
    this.advancedOptionsLayout = advancedOptionsLayout;
    this.advancedOptionsOpener = advancedOptionsOpener;
    this.appSettingsDescription = appSettingsDescription;
    this.appVersion = appVersion;
    this.autoAppRestart = autoAppRestart;
    this.autoLicenseCheck = autoLicenseCheck;
    this.autoUpdate = autoUpdate;
    this.autoUpdateLayout = autoUpdateLayout;
    this.backToButton = backToButton;
    this.configurationSettings = configurationSettings;
    this.deviceId = deviceId;
    this.deviceIdQr = deviceIdQr;
    this.deviceIdText = deviceIdText;
    this.downloadButton = downloadButton;
    this.enableChangeConfiguration = enableChangeConfiguration;
    this.enableChangeConfigurationLayout = enableChangeConfigurationLayout;
    this.enableConfigShare = enableConfigShare;
    this.enableConfigShareLayout = enableConfigShareLayout;
    this.enableMqtt = enableMqtt;
    this.enableMqttLayout = enableMqttLayout;
    this.enableStreaming = enableStreaming;
    this.enableStreamingLayout = enableStreamingLayout;
    this.extractionProgress = extractionProgress;
    this.fileButton = fileButton;
    this.forceClose = forceClose;
    this.getApkButton = getApkButton;
    this.getPlaystoreButton = getPlaystoreButton;
    this.heading = heading;
    this.headingLayout = headingLayout;
    this.homeOption = homeOption;
    this.homeRootDescription = homeRootDescription;
    this.homeRootOption = homeRootOption;
    this.licensedUntilText = licensedUntilText;
    this.licensedUntilTextValue = licensedUntilTextValue;
    this.lockTask = lockTask;
    this.lockingOption = lockingOption;
    this.newVersionAvailable = newVersionAvailable;
    this.openAppSettings = openAppSettings;
    this.playlistButtons = playlistButtons;
    this.progressBar = progressBar;
    this.removeDeviceAdminButton = removeDeviceAdminButton;
    this.requireCamera = requireCamera;
    this.requireCameraLayout = requireCameraLayout;
    this.resetId = resetId;
    this.restartOption = restartOption;
    this.rotation = rotation;
    this.rotationSettings = rotationSettings;
    this.screenshot = screenshot;
    this.screenshotOption = screenshotOption;
    this.screenshotRoot = screenshotRoot;
    this.screenshotRootOption = screenshotRootOption;
    this.screenshotTiming = screenshotTiming;
    this.screenshotTimingOption = screenshotTimingOption;
    this.setHome = setHome;
    this.setHomeRoot = setHomeRoot;
    this.setLicense = setLicense;
    this.setPassword = setPassword;
    this.setPasswordButton = setPasswordButton;
    this.spaceText = spaceText;
    this.spaceTextValue = spaceTextValue;
    this.startView = startView;
    this.updateButtons = updateButtons;
    this.webViewBetaButton = webViewBetaButton;
    this.webViewButton = webViewButton;
    this.webViewButtons = webViewButtons;
    this.webViewVersion = webViewVersion;
    this.webViewVersionText = webViewVersionText;
  }

  /**
   * Narrows the ViewBinding return type from View to ScrollView, so callers get the concrete root
   * without casting it themselves.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * For callers with no parent: delegates with a null parent and attachToParent false, so the
   * returned root is detached and the layout_ attributes on its root element are not applied, as
   * LayoutInflater does when inflating with no parent.
   */
  @NonNull
  public static ActivityConfigurationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, because parent.addView is
   * called on it directly.
   */
  @NonNull
  public static ActivityConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when the caller asked to attach. parent is
    // still passed so the root gets layout params built by it, and the returned View is then the
    // layout's own root rather than the parent, which is what bind needs.
    View root = inflater.inflate(R.layout.activity_configuration, parent, false);
    // Attaching is done by hand after inflation so that the root view, not the parent, is what
    // reaches bind below.
    if (attachToParent) {
      parent.addView(root);
    }
    // Every inflate path funnels through bind, so a missing view fails the same way whether the
    // layout was inflated here or elsewhere.
    return bind(root);
  }

  /**
   * Accepts any view, but the final cast needs a ScrollView, and each lookup searches only the
   * children of rootView through ViewBindings.findChildViewById. That helper returns null when
   * rootView is not a ViewGroup, so passing a leaf view takes the missing-ID path on the first ID.
   */
  @NonNull
  public static ActivityConfigurationBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so it survives the break; at the throw it holds the ID
    // whose lookup just failed.
    int id;
    // A labelled block used as a jump target: each failed lookup breaks out of it, skipping the
    // constructor call and landing on the throw after the block. Only a run in which all 67
    // lookups return non-null reaches the return inside.
    missingId: {
      // Lookups run in field order, so when several views are absent only the first one in this
      // order is reported; with both app_version and device_id gone, for example, the message
      // names app_version.
      id = R.id.advanced_options_layout;
      // The generic result is assigned to a typed local, so a view found under this ID but of
      // another class throws ClassCastException here instead of taking the null path.
      RelativeLayout advancedOptionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (advancedOptionsLayout == null) {
        break missingId;
      }

      id = R.id.advanced_options_opener;
      Button advancedOptionsOpener = ViewBindings.findChildViewById(rootView, id);
      if (advancedOptionsOpener == null) {
        break missingId;
      }

      id = R.id.app_settings_description;
      TextView appSettingsDescription = ViewBindings.findChildViewById(rootView, id);
      if (appSettingsDescription == null) {
        break missingId;
      }

      id = R.id.app_version;
      TextView appVersion = ViewBindings.findChildViewById(rootView, id);
      if (appVersion == null) {
        break missingId;
      }

      id = R.id.auto_app_restart;
      Spinner autoAppRestart = ViewBindings.findChildViewById(rootView, id);
      if (autoAppRestart == null) {
        break missingId;
      }

      id = R.id.auto_license_check;
      LinearLayout autoLicenseCheck = ViewBindings.findChildViewById(rootView, id);
      if (autoLicenseCheck == null) {
        break missingId;
      }

      id = R.id.auto_update;
      SwitchCompat autoUpdate = ViewBindings.findChildViewById(rootView, id);
      if (autoUpdate == null) {
        break missingId;
      }

      // Each step repeats one pattern: store the ID in id, look the view up, break on null.
      // Storing before looking up is what lets the throw name the view that actually failed.
      id = R.id.auto_update_layout;
      LinearLayout autoUpdateLayout = ViewBindings.findChildViewById(rootView, id);
      if (autoUpdateLayout == null) {
        break missingId;
      }

      id = R.id.back_to_button;
      Button backToButton = ViewBindings.findChildViewById(rootView, id);
      if (backToButton == null) {
        break missingId;
      }

      id = R.id.configuration_settings;
      ConstraintLayout configurationSettings = ViewBindings.findChildViewById(rootView, id);
      if (configurationSettings == null) {
        break missingId;
      }

      id = R.id.device_id;
      TextView deviceId = ViewBindings.findChildViewById(rootView, id);
      if (deviceId == null) {
        break missingId;
      }

      id = R.id.device_id_qr;
      ImageView deviceIdQr = ViewBindings.findChildViewById(rootView, id);
      if (deviceIdQr == null) {
        break missingId;
      }

      id = R.id.device_id_text;
      TextView deviceIdText = ViewBindings.findChildViewById(rootView, id);
      if (deviceIdText == null) {
        break missingId;
      }

      id = R.id.download_button;
      Button downloadButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.enable_change_configuration;
      SwitchCompat enableChangeConfiguration = ViewBindings.findChildViewById(rootView, id);
      if (enableChangeConfiguration == null) {
        break missingId;
      }

      id = R.id.enable_change_configuration_layout;
      LinearLayout enableChangeConfigurationLayout = ViewBindings.findChildViewById(rootView, id);
      if (enableChangeConfigurationLayout == null) {
        break missingId;
      }

      id = R.id.enable_config_share;
      SwitchCompat enableConfigShare = ViewBindings.findChildViewById(rootView, id);
      if (enableConfigShare == null) {
        break missingId;
      }

      id = R.id.enable_config_share_layout;
      LinearLayout enableConfigShareLayout = ViewBindings.findChildViewById(rootView, id);
      if (enableConfigShareLayout == null) {
        break missingId;
      }

      id = R.id.enable_mqtt;
      SwitchCompat enableMqtt = ViewBindings.findChildViewById(rootView, id);
      if (enableMqtt == null) {
        break missingId;
      }

      id = R.id.enable_mqtt_layout;
      LinearLayout enableMqttLayout = ViewBindings.findChildViewById(rootView, id);
      if (enableMqttLayout == null) {
        break missingId;
      }

      id = R.id.enable_streaming;
      SwitchCompat enableStreaming = ViewBindings.findChildViewById(rootView, id);
      if (enableStreaming == null) {
        break missingId;
      }

      id = R.id.enable_streaming_layout;
      LinearLayout enableStreamingLayout = ViewBindings.findChildViewById(rootView, id);
      if (enableStreamingLayout == null) {
        break missingId;
      }

      id = R.id.extraction_progress;
      TextView extractionProgress = ViewBindings.findChildViewById(rootView, id);
      if (extractionProgress == null) {
        break missingId;
      }

      id = R.id.file_button;
      Button fileButton = ViewBindings.findChildViewById(rootView, id);
      if (fileButton == null) {
        break missingId;
      }

      id = R.id.force_close;
      Button forceClose = ViewBindings.findChildViewById(rootView, id);
      if (forceClose == null) {
        break missingId;
      }

      id = R.id.get_apk_button;
      Button getApkButton = ViewBindings.findChildViewById(rootView, id);
      if (getApkButton == null) {
        break missingId;
      }

      id = R.id.get_playstore_button;
      Button getPlaystoreButton = ViewBindings.findChildViewById(rootView, id);
      if (getPlaystoreButton == null) {
        break missingId;
      }

      id = R.id.heading;
      TextView heading = ViewBindings.findChildViewById(rootView, id);
      if (heading == null) {
        break missingId;
      }

      id = R.id.heading_layout;
      RelativeLayout headingLayout = ViewBindings.findChildViewById(rootView, id);
      if (headingLayout == null) {
        break missingId;
      }

      id = R.id.home_option;
      TableLayout homeOption = ViewBindings.findChildViewById(rootView, id);
      if (homeOption == null) {
        break missingId;
      }

      id = R.id.home_root_description;
      TextView homeRootDescription = ViewBindings.findChildViewById(rootView, id);
      if (homeRootDescription == null) {
        break missingId;
      }

      id = R.id.home_root_option;
      TableLayout homeRootOption = ViewBindings.findChildViewById(rootView, id);
      if (homeRootOption == null) {
        break missingId;
      }

      id = R.id.licensed_until_text;
      TextView licensedUntilText = ViewBindings.findChildViewById(rootView, id);
      if (licensedUntilText == null) {
        break missingId;
      }

      id = R.id.licensed_until_text_value;
      TextView licensedUntilTextValue = ViewBindings.findChildViewById(rootView, id);
      if (licensedUntilTextValue == null) {
        break missingId;
      }

      id = R.id.lock_task;
      SwitchCompat lockTask = ViewBindings.findChildViewById(rootView, id);
      if (lockTask == null) {
        break missingId;
      }

      id = R.id.locking_option;
      LinearLayout lockingOption = ViewBindings.findChildViewById(rootView, id);
      if (lockingOption == null) {
        break missingId;
      }

      id = R.id.new_version_available;
      TextView newVersionAvailable = ViewBindings.findChildViewById(rootView, id);
      if (newVersionAvailable == null) {
        break missingId;
      }

      id = R.id.open_app_settings;
      Button openAppSettings = ViewBindings.findChildViewById(rootView, id);
      if (openAppSettings == null) {
        break missingId;
      }

      // A few IDs use camelCase (playlistButtons, rotationSettings, setPassword, startView) while
      // most use underscores; each R.id constant must match the layout's ID exactly, so renaming
      // it on one side only breaks compilation against R.
      id = R.id.playlistButtons;
      LinearLayout playlistButtons = ViewBindings.findChildViewById(rootView, id);
      if (playlistButtons == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.remove_device_admin_button;
      Button removeDeviceAdminButton = ViewBindings.findChildViewById(rootView, id);
      if (removeDeviceAdminButton == null) {
        break missingId;
      }

      id = R.id.require_camera;
      SwitchCompat requireCamera = ViewBindings.findChildViewById(rootView, id);
      if (requireCamera == null) {
        break missingId;
      }

      id = R.id.require_camera_layout;
      LinearLayout requireCameraLayout = ViewBindings.findChildViewById(rootView, id);
      if (requireCameraLayout == null) {
        break missingId;
      }

      id = R.id.reset_id;
      Button resetId = ViewBindings.findChildViewById(rootView, id);
      if (resetId == null) {
        break missingId;
      }

      id = R.id.restart_option;
      LinearLayout restartOption = ViewBindings.findChildViewById(rootView, id);
      if (restartOption == null) {
        break missingId;
      }

      id = R.id.rotation;
      Spinner rotation = ViewBindings.findChildViewById(rootView, id);
      if (rotation == null) {
        break missingId;
      }

      id = R.id.rotationSettings;
      LinearLayout rotationSettings = ViewBindings.findChildViewById(rootView, id);
      if (rotationSettings == null) {
        break missingId;
      }

      id = R.id.screenshot;
      SwitchCompat screenshot = ViewBindings.findChildViewById(rootView, id);
      if (screenshot == null) {
        break missingId;
      }

      id = R.id.screenshot_option;
      LinearLayout screenshotOption = ViewBindings.findChildViewById(rootView, id);
      if (screenshotOption == null) {
        break missingId;
      }

      id = R.id.screenshot_root;
      SwitchCompat screenshotRoot = ViewBindings.findChildViewById(rootView, id);
      if (screenshotRoot == null) {
        break missingId;
      }

      id = R.id.screenshot_root_option;
      LinearLayout screenshotRootOption = ViewBindings.findChildViewById(rootView, id);
      if (screenshotRootOption == null) {
        break missingId;
      }

      id = R.id.screenshot_timing;
      Spinner screenshotTiming = ViewBindings.findChildViewById(rootView, id);
      if (screenshotTiming == null) {
        break missingId;
      }

      id = R.id.screenshot_timing_option;
      LinearLayout screenshotTimingOption = ViewBindings.findChildViewById(rootView, id);
      if (screenshotTimingOption == null) {
        break missingId;
      }

      id = R.id.set_home;
      Button setHome = ViewBindings.findChildViewById(rootView, id);
      if (setHome == null) {
        break missingId;
      }

      id = R.id.set_home_root;
      Button setHomeRoot = ViewBindings.findChildViewById(rootView, id);
      if (setHomeRoot == null) {
        break missingId;
      }

      id = R.id.set_license;
      SwitchCompat setLicense = ViewBindings.findChildViewById(rootView, id);
      if (setLicense == null) {
        break missingId;
      }

      id = R.id.setPassword;
      LinearLayout setPassword = ViewBindings.findChildViewById(rootView, id);
      if (setPassword == null) {
        break missingId;
      }

      id = R.id.set_password_button;
      Button setPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (setPasswordButton == null) {
        break missingId;
      }

      id = R.id.space_text;
      TextView spaceText = ViewBindings.findChildViewById(rootView, id);
      if (spaceText == null) {
        break missingId;
      }

      id = R.id.space_text_value;
      TextView spaceTextValue = ViewBindings.findChildViewById(rootView, id);
      if (spaceTextValue == null) {
        break missingId;
      }

      id = R.id.startView;
      Button startView = ViewBindings.findChildViewById(rootView, id);
      if (startView == null) {
        break missingId;
      }

      id = R.id.update_buttons;
      LinearLayout updateButtons = ViewBindings.findChildViewById(rootView, id);
      if (updateButtons == null) {
        break missingId;
      }

      id = R.id.web_view_beta_button;
      Button webViewBetaButton = ViewBindings.findChildViewById(rootView, id);
      if (webViewBetaButton == null) {
        break missingId;
      }

      id = R.id.web_view_button;
      Button webViewButton = ViewBindings.findChildViewById(rootView, id);
      if (webViewButton == null) {
        break missingId;
      }

      id = R.id.web_view_buttons;
      LinearLayout webViewButtons = ViewBindings.findChildViewById(rootView, id);
      if (webViewButtons == null) {
        break missingId;
      }

      id = R.id.web_view_version;
      TextView webViewVersion = ViewBindings.findChildViewById(rootView, id);
      if (webViewVersion == null) {
        break missingId;
      }

      // Last lookup; once it passes, every required view has been found and control falls through
      // to the constructor call.
      id = R.id.web_view_version_text;
      TextView webViewVersionText = ViewBindings.findChildViewById(rootView, id);
      if (webViewVersionText == null) {
        break missingId;
      }

      // The cast to ScrollView is checked only here: if the layout's root is some other class,
      // bind throws ClassCastException even after all lookups succeed. Arguments follow the
      // constructor's parameter order one for one.
      return new ActivityConfigurationBinding((ScrollView) rootView, advancedOptionsLayout,
          advancedOptionsOpener, appSettingsDescription, appVersion, autoAppRestart,
          autoLicenseCheck, autoUpdate, autoUpdateLayout, backToButton, configurationSettings,
          deviceId, deviceIdQr, deviceIdText, downloadButton, enableChangeConfiguration,
          enableChangeConfigurationLayout, enableConfigShare, enableConfigShareLayout, enableMqtt,
          enableMqttLayout, enableStreaming, enableStreamingLayout, extractionProgress, fileButton,
          forceClose, getApkButton, getPlaystoreButton, heading, headingLayout, homeOption,
          homeRootDescription, homeRootOption, licensedUntilText, licensedUntilTextValue, lockTask,
          lockingOption, newVersionAvailable, openAppSettings, playlistButtons, progressBar,
          removeDeviceAdminButton, requireCamera, requireCameraLayout, resetId, restartOption,
          rotation, rotationSettings, screenshot, screenshotOption, screenshotRoot,
          screenshotRootOption, screenshotTiming, screenshotTimingOption, setHome, setHomeRoot,
          setLicense, setPassword, setPasswordButton, spaceText, spaceTextValue, startView,
          updateButtons, webViewBetaButton, webViewButton, webViewButtons, webViewVersion,
          webViewVersionText);
    }
    // Reached only after a break. getResourceName turns the numeric ID into package:type/entry
    // form, for example de.jalvimex.allsignageofflineviewer:id/device_id when device_id was the
    // first missing view; it would itself throw Resources.NotFoundException for an ID the
    // resources do not know.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means no caller ever holds a partly filled binding; a
    // layout mismatch shows up when inflate or bind runs, not at a later field access.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
