#!/usr/bin/env bash
# unzip classes.jar and libs/*.jar of every AAR in $1 into the class directory $2
set -euo pipefail
SRC=${1:?aar dir}; DEST=${2:?class dir}
mkdir -p "$DEST"; tmp=$(mktemp -d); trap 'rm -rf "$tmp"' EXIT
n=0
for a in "$SRC"/*.aar; do
  rm -rf "$tmp"/*; unzip -qo "$a" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
  for j in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$DEST"  # keeps META-INF/*.kotlin_module (Kotlin top-level functions)
  done
  n=$((n+1))
done
rm -f "$DEST/META-INF/MANIFEST.MF"
echo "aar-classes: classes of $n AARs -> $DEST"
