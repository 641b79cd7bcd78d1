#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here: unpacks the AARs that
# maven-dependency-plugin copied, links the app's and the libraries' resources with Debian's aapt,
# puts the libraries' classes and R classes into target/classes, and builds the engine stand-in.
# Arguments: the build directory, framework-res.apk, and the JDK's home.
set -euo pipefail
target=$1 framework=$2 jdk=$3
base=$(cd "$(dirname "$0")/.." && pwd)
aar="$target/aar" classes="$target/classes" gen="$target/generated-r"
mkdir -p "$aar" "$classes" "$gen"

res=() packages=()
for file in "$target"/aars/*/*.aar; do
  dir="$aar/$(basename "$file" .aar)"
  if [ ! -d "$dir" ]; then
    unzip -qo "$file" -d "$dir"
    # aapt 10 rejects the <id name=...> shorthand of some libraries.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} + 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
    done
  fi
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -I "$framework" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" -F "$target/red.ap_" -J "$gen" --extra-packages "$extra"
# The app's own R.java stays the one in src; only the libraries' R classes are compiled here.
find "$gen" -name R.java -not -path '*/com/garlatec/*' > "$target/library-r.txt"
"$jdk/bin/javac" -nowarn -d "$classes" @"$target/library-r.txt"

gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" -o "$target/libvuengine.so" "$base/stubs/engine/vuengine.c"
