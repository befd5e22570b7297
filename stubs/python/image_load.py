# Stand-in for the product's image feature script (/python/image_load.py), which runs a pre-trained network.
# For each sample (in sampleNames order) it reads the image file named in imageMap and returns three
# features computed from the file's bytes: the byte count, the mean byte value and the largest byte value.
# The "model" and "layer" arguments are accepted and not used.
import json
import sys

with open(sys.argv[1]) as f:
    args = json.load(f)
out = []
for name in args["sampleNames"]:
    with open(args["imageMap"][name], "rb") as f:
        b = f.read()
    out.append([float(len(b)), sum(b) / len(b), float(max(b))])
with open(sys.argv[2], "w") as f:
    json.dump({"data": out}, f)
