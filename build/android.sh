#!/usr/bin/env bash
# Android steps Maven has no plugin for here: puts each unpacked AAR's classes on the
# class path (target/classes), compiles src/main/res with every AAR's res/ by Debian's
# aapt into R classes and resources.ap_, merges assets, and tells Robolectric where
# they are (test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/merged-assets $T/test-classes/com/android/tools src/main/res

res_args=(); pkgs=()
for file in $(find $T/aars -name '*.aar' | sort); do
  aar=${file%.aar}; manifest=$aar/AndroidManifest.xml
  stamp=$aar/.classes-unpacked
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  if [ ! -e "$stamp" ]; then
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
    done
    touch "$stamp"
  fi
  [ -d "$aar/assets" ] && cp -r "$aar/assets/." $T/merged-assets/
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)")
  fi
done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/merged-assets/

extra=$(IFS=:; echo "com.norlazo.clientLibrary:${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" -A $T/merged-assets -I $FRAMEWORK \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"

base=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$base/$T/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/$T/merged-assets
android_custom_package=com.belleto.limousine
PROPS
