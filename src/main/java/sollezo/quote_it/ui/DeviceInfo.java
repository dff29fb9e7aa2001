package sollezo.quote_it.ui;

import android.os.Build;

// Describes the device for support and feedback e-mails.
public class DeviceInfo {

  // The maker and model, e.g. "Google Pixel 3"; the model alone when it already names the maker.
  public static String getDeviceName() {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
      return model;
    }
    return manufacturer + " " + model;
  }

}
