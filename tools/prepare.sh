#!/usr/bin/env bash
# Android's part of the build, run by Maven in generate-sources: unpacks the AARs that Maven copied
# into $B/aars (classes onto the class path, res for aapt), compiles the app's resources with
# Debian's aapt into R.java and resources.ap_, tells Robolectric where they are, and builds the
# native segmentation stand-in (stubs/native) for java.library.path.
set -euo pipefail
B=$1
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

unpack_classes() { # aar-dir classes-dir
  for jar in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qo "$jar" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? = 11 ]
    unzip -qo "$jar" 'META-INF/*.kotlin_module' -d "$2" 2>/dev/null || true
  done
  return 0
}

if [ ! -f "$B/aar/.done" ]; then
  rm -rf "$B/aar" "$B/test-aar" && mkdir -p "$B/aar" "$B/test-aar" "$B/classes"
  for aar in "$B"/aars/*.aar; do
    d="$B/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    unpack_classes "$d" "$B/classes"
    if [ -d "$d/res" ]; then
      # aapt v1 rejects some aapt2-era syntax in library values and layouts.
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<attr (name="android:[^"]+") format="[^"]*"#<attr \1#g; s#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g' {} +
      find "$d/res" -name '*.xml' -path '*layout*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
  done
  mkdir -p "$B/test-aar-classes"
  for aar in "$B"/test-aars/*.aar; do
    [ -f "$aar" ] || continue
    d="$B/test-aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    unpack_classes "$d" "$B/test-aar-classes"
  done
  touch "$B/aar/.done"
fi

# Library res goes after the app's; the pre-AndroidX support and android.arch libraries only get
# their R (as extra packages), since their resources clash with AndroidX's.
res_args=() packages=()
for d in "$B"/aar/*/; do
  name=$(basename "$d")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  has_res=false
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then has_res=true; fi
  if $has_res || [ -s "$d/R.txt" ]; then packages+=("$pkg"); fi
  case "$name" in
    com.android.support.cardview-v7) ;;
    com.android.support.*|android.arch.*) continue ;;
  esac
  if $has_res; then res_args+=(-S "$d/res"); fi
done

mkdir -p "$B/generated-sources/r" "$B/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" -A "$root/src/main/assets" \
  -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$B/generated-sources/r" -F "$B/resources.ap_"

cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_custom_package=by.pellarex.stqr
PROPS

java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$B/native"
gcc -shared -fPIC -O2 -o "$B/native/libc++_shared.so" "$root/stubs/native/cxx_shared.c"
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$B/native/libpie.so" "$root/stubs/native/pie.c"
