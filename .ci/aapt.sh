#!/usr/bin/env bash
# Builds R.java and the resource table with Debian's aapt, and tells Robolectric where they are.
set -e
top=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$top/target}
mkdir -p "$out/generated-sources/r" "$out/test-config/com/android/tools" "$out/aar"
# the apklib and the two aars that Maven only copies
[ -d "$out/pulltorefresh" ] || unzip -q -o "$out/libs/library.apklib" -d "$out/pulltorefresh"
[ -f "$out/aar/monitor/classes.jar" ] || unzip -q -o "$out/libs/monitor.aar" -d "$out/aar/monitor"
[ -f "$out/aar/idling/classes.jar" ] || unzip -q -o "$out/libs/espresso-idling-resource.aar" -d "$out/aar/idling"
aapt package -f -m --auto-add-overlay --extra-packages com.handmark.pulltorefresh.library \
  -J "$out/generated-sources/r" -M "$top/src/main/AndroidManifest.xml" \
  -S "$top/src/main/res" -S "$out/pulltorefresh/res" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/rental.ap_"
# the app keeps its own Manifest.java with the permission that aapt would write again
rm -f "$out/generated-sources/r/com/velvafen/rental/Manifest.java"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$out/rental.ap_" \
  "$top/src/main/AndroidManifest.xml" > "$out/test-config/com/android/tools/test_config.properties"
