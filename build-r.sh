#!/bin/sh
# Puts the AARs' classes on the class path (target/classes) and makes the R classes with
# Debian's aapt from src/main/res and the AARs' resources. Called by Maven at generate-sources.
set -e
FRAMEWORK_RES=${1:-/usr/share/android-framework-res/framework-res.apk}
TOP=$(pwd)
T=$TOP/target
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/tmp"
RES=""
PKGS="com.dalrator.library"
for aar in "$T"/aar/*.aar; do
    d="$T/aar-x/$(basename "$aar" .aar)"
    rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then
        (cd "$T/classes" && unzip -q -o "$d/classes.jar")
    fi
    if [ -d "$d/res" ]; then
        RES="$RES -S $d/res"
    fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    if [ -n "$p" ]; then
        PKGS="$PKGS:$p"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
    -S src/main/res $RES --extra-packages "$PKGS" -J "$T/generated-sources/r" -F "$T/resources.ap_"
