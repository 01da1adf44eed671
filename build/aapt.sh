#!/usr/bin/env bash
# Makes R.java (into $2) and the resource package $3 from the app's manifest, res and assets
# ($1 = the folder holding AndroidManifest.xml, res and assets) and the AARs' res unpacked by
# unpack-aars.sh into $4.
set -euo pipefail
main=$1; gen=$2; apk=$3; aars=$4
args=()
for r in "$aars"/*/res; do [ -d "$r" ] && args+=(-S "$r"); done
mkdir -p "$gen" "$(dirname "$apk")" "$main/assets"
aapt package -f -m --auto-add-overlay --no-crunch -M "$main/AndroidManifest.xml" \
  -S "$main/res" "${args[@]}" -A "$main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --extra-packages "$(cat "$aars/packages.txt")" -F "$apk"
