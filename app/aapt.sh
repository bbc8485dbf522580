#!/usr/bin/env bash
# Makes R.java (for mx.valrofen, for mx.valrofen.origina, whose R some quote files read ids from,
# and for every library package whose classes read their own R) and
# the resource APK that Robolectric loads, with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")"
out=target/generated-sources/r
mkdir -p "$out"
res=() packages=(mx.valrofen.origina)
for d in ../libs/target/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" "${assets[@]}" -J "$out" -F target/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
