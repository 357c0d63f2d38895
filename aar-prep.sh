#!/usr/bin/env bash
# Runs in generate-sources, after maven-dependency-plugin copied the .aar files:
#  1. puts each aar's classes.jar on the classpath (target/classes, or target/test-classes for test aars)
#  2. compiles the app's and the aars' resources with Debian's aapt into R.java (the app's R and one
#     R per aar package) and target/resources.ap_, the resource APK that Robolectric loads
set -euo pipefail
cd "$(dirname "$0")"
T=target
X=$T/aar-unpacked
rm -rf "$X" "$T/generated-sources/r"
mkdir -p "$X" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

res=() pkgs=()
for aar in "$T"/aar/*.aar; do
  d="$X/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  unzip -q -o "$d/classes.jar" -d "$T/classes"
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
done
for aar in "$T"/test-aar/*.aar; do
  unzip -q -o -d "$X/test" "$aar" classes.jar
  unzip -q -o "$X/test/classes.jar" -d "$T/test-classes"
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" \
  --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"
