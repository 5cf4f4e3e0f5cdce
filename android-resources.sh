#!/usr/bin/env bash
# Build step, run by pom.xml before compiling: unpacks every AAR and puts its classes.jar into
# target/classes (Maven puts no AAR on a class path), makes R for the app and for each library
# with Debian's aapt, and writes the resource apk and the properties Robolectric reads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")" && pwd)
gen=$target/generated-sources/r
config=$target/test-classes/com/android/tools
mkdir -p "$target/classes" "$gen" "$config"
res=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    fi
    if [ -f "$dir/classes.jar" ]; then
        (cd "$target/classes" && jar xf "$dir/classes.jar")
    fi
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
    fi
    if [ -f "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
rm -rf "$target/classes/META-INF"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
    -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
    -F "$target/resources.ap_" --extra-packages "$extra"
# The sources already hold the app's Manifest class (its C2D_MESSAGE permission).
rm -f "$gen/com/dorvarel/turkpetrol/Manifest.java"
cat > "$config/test_config.properties" <<PROPERTIES
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.dorvarel.turkpetrol
PROPERTIES
