#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path, then makes
# R and the resource package (target/resources.ap_) with Debian's aapt, and tells Robolectric
# where they are.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=(-S src/main/res)
pkgs=com.sm.sdk.inapp
for aar in "$t"/aar/*/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    dir="$t/aar-x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    out="$t/classes"
    [ "$scope" = test ] && out="$t/test-classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    rm -rf "$out/META-INF"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [ "$scope" != test ]; then
        res+=(-S "$dir/res")
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$pkgs"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.talvibex.appstorevn
EOF
