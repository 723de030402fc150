#!/usr/bin/env bash
# Does the Android build steps Maven has no plugin for: puts the classes of the AAR libraries
# (copied to target/aars by the dependency plugin) into target/classes, links the app's resources
# with theirs through Debian's aapt, writes the R classes of the library packages, and tells
# Robolectric where the linked resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

res_args=() packages=(sg.bigo.ads)
for aar in "$T"/aars/*.aar; do
  dir="$T/aar-x/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$T/classes"; fi
  done
  if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
    # aapt (v1) knows ids only as <item type="id">
    sed -i 's/<id name=/<item type="id" name=/g' "$dir"/res/values*/*.xml
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

mkdir -p "$T/test-aars/classes"
for aar in "$T"/test-aars/*.aar; do
  unzip -q -o -p "$aar" classes.jar > "$T/test-aars/classes.jar"
  unzip -q -o "$T/test-aars/classes.jar" -d "$T/test-aars/classes"
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$T/resources.ap_"

# These R classes are committed with their fixed ids (res/values/public.xml keeps them).
rm -f "$T"/generated-sources/r/com/zalrarex/dinomods/R.java \
      "$T"/generated-sources/r/com/velvovik/sdk/android/R.java \
      "$T"/generated-sources/r/com/smarteist/autoimageslider/R.java

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$T")/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.zalrarex.dinomods
PROPS
