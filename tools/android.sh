#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpacks the AARs, merges their manifests into
# the app's, has aapt make R and the resource apk, and tells Robolectric where they are.
# Called by the pom: android.sh <target dir> <manifest-merger class path>
set -euo pipefail
cd "$(dirname "$0")/.."
target=$1 merger=$2 app=jp.co.daltetix.tenkinokowallpaper
out=$target/android
rm -rf "$out/aar"
mkdir -p "$out/aar" "$out/assets" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

# Each AAR into its own folder; its classes.jar and libs/*.jar into the given class output.
unpack() {
    for aar in "$1"/*.aar; do
        dir=$out/aar/$(basename "$aar" .aar)
        mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [[ -f $jar ]]; then (cd "$2" && jar xf "$jar"); fi
        done
    done
}
unpack "$target/aars" "$target/classes"
libs=$(ls "$out"/aar/*/AndroidManifest.xml | paste -sd:)
packages=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out"/aar/*/AndroidManifest.xml | sort -u | paste -sd:)
resources=()
for res in "$out"/aar/*/res; do resources+=(-S "$res"); done
unpack "$target/test-aars" "$target/test-classes"

java -cp "$merger" com.android.manifmerger.Merger --main src/main/AndroidManifest.xml \
    --libs "$libs" --property PACKAGE=$app --out "$out/AndroidManifest.xml"

aapt package -f -m --auto-add-overlay -M "$out/AndroidManifest.xml" -S src/main/res "${resources[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
    -J "$target/generated-sources/r" -F "$out/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$out/AndroidManifest.xml
android_merged_assets=$out/assets
android_resource_apk=$out/resources.ap_
android_custom_package=$app
PROPERTIES
