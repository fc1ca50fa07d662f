#!/usr/bin/env bash
# Run by Maven (antrun) before compiling. Maven puts no AAR on a class path, so this unpacks each
# AAR that maven-dependency-plugin copied to target/aars: its classes go into target/classes and
# its res folder joins the app's in one aapt call, which writes R for the app and for each library
# package, and the resource package (.ap_) that Robolectric loads.
# Usage: android-res.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$gen"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    dir=$target/aar-unpacked/$(basename "$aar" .aar)
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    fi
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res \
    "${res_args[@]}" -I "$framework" -F "$target/gmcleaner.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
