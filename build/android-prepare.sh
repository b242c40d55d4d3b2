#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml): what Android's Gradle plugin would do.
# - unpacks each AAR that Maven copied to target/aars (classes into target/classes, the ones only
#   the tests need into target/test-classes);
# - runs Debian's aapt once over the app's res and every AAR's res: R.java for the app and for each
#   library package, and the resource table target/resources.ap_ that Robolectric loads;
# - writes com/android/tools/test_config.properties so that Robolectric finds the app.
set -euo pipefail
framework_res=${1:-/usr/share/android-framework-res/framework-res.apk}
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
app_package=com.melsabex.twgtv4_special
# Packages whose R the code imports besides the app's own.
packages=(com.melsabex.play_module com.teldevia.base)

mkdir -p "$target/classes" "$target/test-classes" "$target/aar" "$target/generated-sources/r"
res_dirs=()
unpack() { # aar-file classes-dir
    local aar=$1 name dir
    name=$(basename "$aar" .aar)
    dir=$target/aar/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$2"
    fi
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_dirs+=(-S "$dir/res")
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    fi
}
for aar in "$target"/aars/main/*.aar; do
    unpack "$aar" "$target/classes"
done
for aar in "$target"/aars/all/*.aar; do
    [ -f "$target/aars/main/$(basename "$aar")" ] && continue
    unpack "$aar" "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework_res" \
    -S "$base/src/main/res" "${res_dirs[@]}" \
    --custom-package "$app_package" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$app_package
EOF
