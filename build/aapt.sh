#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R and the resource package with Debian's aapt.
# $1: target directory, $2: framework-res.apk.
set -euo pipefail
target=$1 framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
unpack() { # aar, classes dir
  local aar=$1 out=$target/aar/unpacked/$(basename "$1" .aar)
  rm -rf "$out"; mkdir -p "$out" "$2"
  unzip -qo "$aar" -d "$out"
  for jar in "$out"/classes.jar "$out"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  rm -rf "$2/META-INF"
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    res+=(-S "$out/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
  fi
}
res=() pkgs=()
declare -A main
while IFS= read -r aar; do main[$(basename "$aar")]=1; unpack "$aar" "$target/classes"; done < <(find "$target/aar/main" -name '*.aar' | sort)
res_main=("${res[@]}") pkgs_main=("${pkgs[@]}")
while IFS= read -r aar; do
  [ -n "${main[$(basename "$aar")]:-}" ] || unpack "$aar" "$target/test-classes"
done < <(find "$target/aar/test" -name '*.aar' | sort)
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${pkgs_main[*]}")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_main[@]}" \
  $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets") --extra-packages "$extra" -I "$framework" -F "$target/resources.ap_"
