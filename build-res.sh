#!/bin/bash
# Android resource step (run by Maven in generate-sources): unpacks the support-library AARs, puts their classes
# on the class path, links src/main/res with Debian's aapt and writes R for the app and the packages that read it,
# plus the test_config.properties through which Robolectric finds the resources without Gradle.
set -e
cd "$(dirname "$0")"
T=$(realpath -m "${1:-target}")
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES="-S src/main/res"
PKGS="com.ixberel.base:com.ixberel.sportcamera:com.ixberel.shopping:com.ixberel.usbdevice:com.ixberel.detrumdata"
for aar in $T/aars/*.aar; do
    d=$T/aar-x/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes
    if [ -s "$d/R.txt" ] && [ -d "$d/res" ]; then
        RES="$RES -S $d/res"
        PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
done
rm -rf $T/classes/META-INF
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$PKGS"
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ixberel.detrumdx
EOT
