#!/bin/bash
# Links Android resources with Debian's aapt: R.java for the manifest's package and, through
# --extra-packages, for each unpacked AAR that has R symbols (plus $EXTRA_PACKAGES), and the
# resource apk that Robolectric reads. Earlier res folders take precedence over later ones.
# usage: aapt.sh <manifest> <aars dir> <gen dir> <apk out> <res dir>...
set -e
manifest=$1 aars=$2 gen=$3 apk=$4
shift 4
args=()
pkgs=($EXTRA_PACKAGES)
for res in "$@"; do args+=(-S "$res"); done
for a in "$aars"/*; do
    if [ -d "$a/res" ]; then args+=(-S "$a/res"); fi
    if [ -s "$a/R.txt" ]; then
        pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a/AndroidManifest.xml"))
    fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
mkdir -p "$gen" "$(dirname "$apk")"
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M "$manifest" -I "${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}" \
    -J "$gen" -F "$apk" --extra-packages "$extra" "${args[@]}"
