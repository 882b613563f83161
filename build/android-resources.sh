#!/usr/bin/env bash
# Unpacks the AAR and apklib dependencies, then has Debian's aapt make R for the project's packages
# and the resources file (.ap_) that Robolectric reads, with the config file that points it there.
set -euo pipefail
base="$1"
target="${2:-$base/target}"
framework=/usr/share/android-framework-res/framework-res.apk
packages=(com.taldavel.android.events.lib com.taldavel.android.auctions com.taldavel.views)

rm -rf "$target/aar/unpacked" "$target/generated-sources/r"
mkdir -p "$target/aar/unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_dirs=()

unpack() { # aar, classes folder
    local aar="$1" dest="$target/aar/unpacked/$(basename "$1" .aar)"
    unzip -qo "$aar" -d "$dest"
    for jar in "$dest/classes.jar" "$dest"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    if [ -d "$dest/res" ] && [ -n "$(ls -A "$dest/res")" ]; then
        res_dirs+=(-S "$dest/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dest/AndroidManifest.xml" | head -1)")
    fi
}

for aar in "$target"/aar/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aar/test/*.aar; do
    [ -f "$target/aar/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

# The viewpagerindicator apklib: its sources are compiled with the app, its res/ goes to aapt.
apklib=$(ls "$target"/apklib/*.apklib 2>/dev/null | head -1 || true)
if [ -n "$apklib" ]; then
    rm -rf "$target/apklib/src" "$target/apklib/res"
    unzip -qo "$apklib" 'src/*' 'res/*' 'AndroidManifest.xml' -d "$target/apklib"
    # The app uses CirclePageIndicator alone: the other indicators don't compile against SDK 35.
    find "$target/apklib/src" -type f ! -name CirclePageIndicator.java ! -name PageIndicator.java -delete
    res_dirs+=(-S "$target/apklib/res")
    packages+=(com.viewpagerindicator)
fi

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    --extra-packages "$extra" \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_dirs[@]}" "${assets[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"

find "$target/generated-sources/r" -name Manifest.java -delete  # the checked-in Manifest.java stands
mkdir -p "$target/robolectric-config/com/android/tools"
cat > "$target/robolectric-config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.taldavel.android.events.application
EOF
