#!/usr/bin/env bash
# Build step for the Android parts that Maven has no plugin for: unpacks each .aar that
# maven-dependency-plugin copied, puts its classes on the classpath, runs Debian's aapt over the app's
# and the libraries' resources (R.java and the binary resources), and writes the file through which
# Robolectric finds them. Called by pom.xml as: aapt.sh <target dir> <R.java dir>
set -eu
target=$1; rdir=$2
base=$(cd "$(dirname "$0")" && pwd)
res=(); packages=()
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$rdir"
for aar in "$target"/aars/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$rdir" \
  -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.solrovex.furnituremod4
PROPS
