#!/usr/bin/env bash
# Unpacks the AARs (classes into target/classes, resources beside), then Debian's aapt makes the R classes
# and the resource apk that Robolectric loads.
set -e
cd "$(dirname "$0")"
mkdir -p target/classes target/generated-sources/r target/aar
pk=""; sres=""
for a in target/aars/*.aar; do n=$(basename "$a" .aar); d=target/aar/$n
  unzip -q -o "$a" 'res/*' AndroidManifest.xml classes.jar 'libs/*.jar' -d "$d" 2>/dev/null || true
  [ -d "$d/res" ] && find "$d/res" -name '*.xml' -exec sed -i -E 's|<id name="([^"]*)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d target/classes -x 'META-INF/*' 2>/dev/null || true; done
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2); pk="$pk:$p"
  [ -d "$d/res" ] && sres="$sres -S $d/res"
done
# the app's own R packages beside com.bravinor.store (the hand-written lib.db and lib.http R classes stay as they are)
own="com.bravinor.store.lib.ui:com.bravinor.store.lib.com:com.bravinor.store.lib.util:com.selrevio.imagetransmission.lib"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $sres \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "$own$pk" -F target/resources.ap_
mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.bravinor.store
P
