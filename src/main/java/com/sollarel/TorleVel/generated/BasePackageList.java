/*
 * Supplies one fixed list of fifteen Expo module packages, each created anew and typed as the
 * unimodules Package interface, in alphabetical order by module name.
 */
package com.sollarel.TorleVel.generated;

import expo.modules.application.ApplicationPackage;
import expo.modules.constants.ConstantsPackage;
import expo.modules.documentpicker.DocumentPickerPackage;
import expo.modules.errorrecovery.ErrorRecoveryPackage;
import expo.modules.filesystem.FileSystemPackage;
import expo.modules.font.FontLoaderPackage;
import expo.modules.haptics.HapticsPackage;
import expo.modules.imageloader.ImageLoaderPackage;
import expo.modules.keepawake.KeepAwakePackage;
import expo.modules.lineargradient.LinearGradientPackage;
import expo.modules.localization.LocalizationPackage;
import expo.modules.notifications.NotificationsPackage;
import expo.modules.permissions.PermissionsPackage;
import expo.modules.sqlite.SQLitePackage;
import expo.modules.webbrowser.WebBrowserPackage;

import java.util.Arrays;
import java.util.List;

public class BasePackageList {
  /**
   * Each call builds new package instances, so callers calling twice get distinct objects. The
   * returned Arrays.asList view is fixed-size: add or remove throws UnsupportedOperationException.
   */
  public List<org.unimodules.core.interfaces.Package> getPackageList() {
    // The explicit type witness makes the element type Package rather than whatever common
    // supertype the concrete classes would infer to.
    return Arrays.<org.unimodules.core.interfaces.Package>asList(
        new ApplicationPackage(),
            new ConstantsPackage(),
            new DocumentPickerPackage(),
            new ErrorRecoveryPackage(),
            new FileSystemPackage(),
            new FontLoaderPackage(),
            new HapticsPackage(),
            new ImageLoaderPackage(),
            new KeepAwakePackage(),
            new LinearGradientPackage(),
            new LocalizationPackage(),
            new NotificationsPackage(),
            new PermissionsPackage(),
            new SQLitePackage(),
            new WebBrowserPackage()
    );
  }
}
