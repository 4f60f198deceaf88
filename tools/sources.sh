#!/usr/bin/env bash
# Copies src/main/java ($1) and the stand-ins of stubs/java ($4, when there) to $2, less every path of src/main/java
# named in the leave-out list $3 (a path and its reason a line; a path that is a folder leaves out all below it;
# blank lines and lines starting with # are skipped).
set -euo pipefail
SRC=${1:?source dir}; DEST=${2:?dest dir}; LIST=${3:?leave-out list}; STUBS=${4:-}
rm -rf "$DEST"; mkdir -p "$DEST"; cp -r "$SRC"/. "$DEST"/
n=0
while read -r path _; do
  case "$path" in ''|'#'*) continue ;; esac
  p=${path#src/main/java/}
  [ -e "$DEST/$p" ] || { echo "sources: $path in the leave-out list does not exist" >&2; exit 1; }
  rm -rf "${DEST:?}/$p"; n=$((n+1))
done < "$LIST"
[ -n "$STUBS" ] && [ -d "$STUBS" ] && cp -r "$STUBS"/. "$DEST"/
echo "sources: $(find "$DEST" -name '*.kt' -o -name '*.java' | wc -l) files to compile, $n leave-out entries"
