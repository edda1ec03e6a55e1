#!/bin/sh
# Run by the build (pom.xml) at generate-sources. Unpacks the classes of the .aar files that
# maven-dependency-plugin fetched, and builds the Play Store stand-in: the host app's resource APK
# that Robolectric loads, and its two dynamic feature splits, signed with a key made here.
set -e
cd target
for dir in classes test-classes; do
  mkdir -p $dir aar/jar
  for aar in aar/$dir/*.aar; do
    (cd aar/jar && jar xf ../../$aar classes.jar)
    (cd $dir && jar xf ../aar/jar/classes.jar)
  done
done

mkdir -p playstore && cd playstore
framework=/usr/share/android-framework-res/framework-res.apk
aapt package -f -M ../../stubs/playstore/AndroidManifest.xml -S ../../stubs/playstore/res -I $framework -F host.apk
rm -f key.p12
keytool -genkeypair -storetype PKCS12 -keystore key.p12 -storepass android -alias host \
  -dname CN=host -keyalg RSA -validity 10000 2>/dev/null
keytool -exportcert -keystore key.p12 -storepass android -alias host -file cert.der
for module in sample extra; do
  mkdir -p $module
  echo "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.example.host\"
    split=\"$module\" android:versionCode=\"1\" />" > $module/AndroidManifest.xml
  aapt package -f -M $module/AndroidManifest.xml -I $framework -F $module.apk
  apksigner sign --ks key.p12 --ks-pass pass:android $module.apk
done
