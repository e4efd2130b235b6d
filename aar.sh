#!/usr/bin/env bash
# Build step run by Maven in generate-sources (exec-maven-plugin): unpacks the support library AARs
# that maven-dependency-plugin copied to target/aars, and makes R with aapt for the app and for each
# library package, with the resource apk and the config that Robolectric reads.
set -eu
target=$1
base=$(cd "$(dirname "$0")" && pwd)
unpacked=$target/aar
gen=$target/generated-sources/r
mkdir -p "$unpacked" "$gen" "$target/classes" "$target/test-classes/com/android/tools" "$target/tmp"
res_args=(-S "$base/src/main/res")
packages=()
for scope_dir in "$target"/aars/*/; do
  scope=$(basename "$scope_dir")
  # Test-scope AARs (androidx.test:monitor for Robolectric) go to the test class path only.
  classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-classes
  for aar in "$scope_dir"*.aar; do
    dir=$unpacked/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      # Exit 11: the jar holds no file (support-v4 is only a bundle of the others).
      [ -f "$jar" ] && { unzip -qo "$jar" -d "$classes" || [ $? = 11 ]; }
    done
    [ "$scope" = test ] && continue
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$gen" -F "$target/app.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=com.cyrobex.dailybingwallpaper
EOF
