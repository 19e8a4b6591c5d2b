#!/usr/bin/env bash
# Android part of the Maven build (see BUILD notes in README.md).
#   main: unzips the AARs' classes into target/classes, links the resources with aapt and writes R.
#   test: unzips the test-only AARs' classes into target/test-classes and tells Robolectric where
#         the resource apk and the manifest are.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unzip_classes() { # aar, destination
  local dir=$T/aar/$(basename "$1" .aar)
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  return 0
}

if [ "$1" = main ]; then
  mkdir -p "$T/classes" "$T/generated-sources/aapt" "$T/aapt"
  res=(-S src/main/res) packages=ru.jalnotro.sdk
  for aar in "$T"/aars/main/*.aar; do
    unzip_classes "$aar" "$T/classes"
    dir=$T/aar/$(basename "$aar" .aar)
    [ -d "$dir/res" ] || continue
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"/>#<attr name="\1"/>#g' {} +
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#="@id/#="@+id/#g' {} +
    res+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  done
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${res[@]}" \
    --extra-packages "$packages" -J "$T/generated-sources/aapt" -F "$T/aapt/resources.ap_"
else
  mkdir -p "$T/test-classes/com/android/tools"
  for aar in "$T"/aars/test/*.aar; do
    [ -f "$T/aars/main/$(basename "$aar")" ] || unzip_classes "$aar" "$T/test-classes"
  done
  mkdir -p "$T/assets"
  cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/aapt/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_custom_package=ru.dalrira.leo.cars2
PROPS
fi
