#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (see pom.xml).
# 1. unpacks every AAR that maven-dependency-plugin:copy-dependencies copied to
#    target/aar-files (compile/runtime) and target/aar-test-files (test scope);
# 2. puts each AAR's classes.jar (and libs/*.jar) contents into target/classes
#    (test-scope AARs into target/test-classes);
# 3. runs aapt over the app's res/ plus every AAR's res/ (and assets/ next to
#    res/, if present), writing target/generated-sources/r/**/R.java (final int
#    ids) and target/resources.ap_.
set -euo pipefail

TARGET=$1          # ${project.build.directory}
MANIFEST=$2        # src/main/AndroidManifest.xml
APP_RES=$3         # src/main/res
FRAMEWORK_RES=$4   # /usr/share/android-framework-res/framework-res.apk
CLASSES=$TARGET/classes
TEST_CLASSES=$TARGET/test-classes
UNPACKED=$TARGET/aar
GEN=$TARGET/generated-sources/r

mkdir -p "$CLASSES" "$TEST_CLASSES" "$UNPACKED" "$GEN"

unpack_all() {   # $1: folder of .aar files, $2: where the classes go
  local aar dir jar
  [ -d "$1" ] || return 0
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$UNPACKED/$(basename "$aar" .aar)
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then
        if unzip -Z1 "$jar" | grep -q '^META-INF/'; then
          unzip -q -o "$jar" -x 'META-INF/*' -d "$2"
        else
          unzip -q -o "$jar" -d "$2"
        fi
      fi
    done
  done
}

unpack_all "$TARGET/aar-files" "$CLASSES"
unpack_all "$TARGET/aar-test-files" "$TEST_CLASSES"

# Every compile-scope AAR that ships resources becomes an overlay (-S) and gets
# its own R class (--extra-packages <package from its AndroidManifest.xml>).
res_args=(-S "$APP_RES")
packages=()
for aar in "$TARGET"/aar-files/*.aar; do
  [ -e "$aar" ] || continue
  dir=$UNPACKED/$(basename "$aar" .aar)
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
assets=()
if [ -d "$(dirname "$APP_RES")/assets" ]; then
  assets=(-A "$(dirname "$APP_RES")/assets")   # Robolectric 4.18 reads assets from the apk only
fi
extra=()
if [ ${#packages[@]} -gt 0 ]; then
  extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi

aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  "${res_args[@]}" \
  "${extra[@]}" \
  "${assets[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  -F "$TARGET/resources.ap_"

echo "android-resources: R for $(basename "$MANIFEST") + ${packages[*]:-no library packages}; apk $TARGET/resources.ap_"
