#!/bin/bash
# generate-sources: AAR classes onto the class path, R classes and the resource apk from Debian's aapt.
set -e
T=target; mkdir -p $T/classes $T/aar-x $T/generated-sources/r
S=(-S src/main/res); P=(bbtv.player.brightcove)
for a in $T/aar/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar-x/$n; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then (cd $T/classes && unzip -q -o "../aar-x/$n/classes.jar" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    S+=(-S "$d/res"); P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
  fi
done
extra=$(IFS=:; echo "${P[*]}")
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${S[@]}" "${A[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
# Robolectric finds the app's manifest and resources through this file on the test class path.
mkdir -p $T/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" com.qualetor.facup > $T/test-classes/com/android/tools/test_config.properties
