#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the support AARs, puts their classes on the class
# path and makes R and the resource APK that Robolectric loads, with Debian's aapt.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aar=$target/aar
mkdir -p "$target/classes" "$aar/test-classes" "$target/generated-sources/r"
res=()
pkgs=()
for f in $(find "$aar/main" "$aar/test" -name '*.aar'); do
  d=${f%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$f" -d "$d"
  case $f in
    "$aar/test"/*) classes=$aar/test-classes ;;
    *) classes=$target/classes
       if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
       if [ -s "$d/R.txt" ]; then
         pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
       fi ;;
  esac
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$classes" -x 'META-INF/*' 2>/dev/null; fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$target/resources.ap_" \
  -S "$base/src/main/res" "${res[@]}"
