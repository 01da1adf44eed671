#!/usr/bin/env bash
# Unpacks the AARs (and plain jars) in $1: their classes into $2, each non-empty res folder
# into $3/<name>/res, and writes $3/packages.txt (the AARs' manifest packages, joined by ':').
set -euo pipefail
src=$1; classes=$2; res=$3
mkdir -p "$classes" "$res"
pkgs=()
for f in "$src"/*; do
  name=$(basename "$f"); name=${name%.*}
  case "$f" in
    *.jar) unzip -qo "$f" -d "$classes" ;;
    *.aar)
      tmp=$(mktemp -d)
      unzip -qo "$f" -d "$tmp"
      [ -f "$tmp/classes.jar" ] && unzip -qo "$tmp/classes.jar" -d "$classes"
      for j in "$tmp"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$classes"; done
      if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
        rm -rf "${res:?}/$name"; mkdir -p "$res/$name"; cp -r "$tmp/res" "$res/$name/res"
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1)")
      fi
      rm -rf "$tmp" ;;
  esac
done
(IFS=:; echo "${pkgs[*]}") > "$res/packages.txt"
