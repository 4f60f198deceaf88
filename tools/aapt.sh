#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) in the app module.
# Input: target/aar-files/main/*.aar (maven-dependency-plugin:copy-dependencies, phase initialize).
#  - runs Debian's aapt on src/main/res + every AAR's res/ -> target/generated-sources/r/**/R.java
#    (the app's package, the other packages the code names, and every library package) and target/resources.ap_
set -euo pipefail
BASE=${1:?project root}; OUT=${2:?build dir}; APP_PKG=${3:?app package}; CODE_PKGS=${4:-}
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
cd "$BASE"

for a in "$OUT"/aar-files/main/*.aar; do
  d="$OUT/aar/$(basename "$a" .aar)"
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
    # aapt (v1) cannot read two things AGP/aapt2 write into an AAR's values.xml:
    #   <id name="x"/>                      -> <item type="id" name="x"/>
    #   <attr format="f" name="android:x"/> -> <attr name="android:x"/> (a framework attr re-typed in a styleable)
    [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<attr name="android:lStar"[[:space:]]*/>##g' {} +
    #   android:lStar (API 31) is unknown to API 29's framework-res: dropped here;
    #   R.styleable.ColorStateListItem_android_lStar is aliased to ..._lStar after aapt (below)
  fi
done

res_args=(); pkgs=()
for p in ${CODE_PKGS//:/ }; do pkgs+=("$p"); done
for a in "$OUT"/aar-files/main/*.aar; do
  d="$OUT/aar/$(basename "$a" .aar)"
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && pkgs+=("$pkg")
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)

rm -rf "$OUT/generated-sources/r"; mkdir -p "$OUT/generated-sources/r"
aapt package -f -m --no-crunch --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$extra" \
  -J "$OUT/generated-sources/r" \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"
# alias the dropped android:lStar styleable index to core's own app:lStar one (same meaning), in every R.java
files=$(grep -rl 'ColorStateListItem_lStar=' "$OUT/generated-sources/r" || true)
[ -z "$files" ] || sed -i -E \
  's#^([[:space:]]*public static (final )?int )ColorStateListItem_lStar=([0-9]+);#&\n\1ColorStateListItem_android_lStar=\3;#' $files
echo "aapt: R for $APP_PKG + ${#pkgs[@]} other packages; $OUT/resources.ap_"
