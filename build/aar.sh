#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes, or test-classes
# for test scope), runs aapt on the app's and the AARs' resources, and writes Robolectric's
# test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
res=() pkgs=()
for dir in "$t"/aar/*/; do
  scope=$(basename "$dir")
  out=$t/classes; [ "$scope" = test ] && out=$t/test-classes
  mkdir -p "$out"
  for aar in "$dir"*.aar; do
    x=$t/aar-x/$(basename "$aar" .aar)
    rm -rf "$x"; mkdir -p "$x"; unzip -qo "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ "$scope" != test ] && [ -s "$x/R.txt" ]; then
      [ -d "$x/res" ] && res+=(-S "$x/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
  done
done
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_"
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.syvazo.camera
PROPS
