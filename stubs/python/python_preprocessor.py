# Stand-in for the product's Python preprocessing script (/python/python_preprocessor.py): PREP_FIT and PREP_TRANSFORM.
# Every algorithm name (softimpute, missforest, ppca) is served by one imputation: fit keeps each variable's
# mean of its present values (the most frequent value for a categorical one, named in vmaps); transform fills
# each missing value of that variable with it. Missing values arrive as "NaN" (string or number).
import json
import math
import sys

with open(sys.argv[1]) as f:
    args = json.load(f)


def values(col):
    return [float(v) for v in col]


if args["task_type"] == "fit":
    fill = {}
    for name, col in zip(args["names"], args["dataset"]):
        present = [v for v in values(col) if not math.isnan(v)]
        if name in args["vmaps"]:
            fill[name] = max(set(present), key=present.count)
        else:
            fill[name] = sum(present) / len(present)
    state = {"alg_name": args["alg_name"], "fill": fill, "vmaps": args["vmaps"]}
    with open(sys.argv[2], "w") as f:
        json.dump(state, f)
else:
    with open(args["bytesPth"]) as f:
        state = json.load(f)
    data = [[state["fill"][name] if math.isnan(v) else v for v in values(col)]
            for name, col in zip(args["names"], args["dataset"])]
    vmaps = {n: m for n, m in state["vmaps"].items() if n in args["names"]}
    with open(sys.argv[2], "w") as f:
        json.dump({"data": data, "names": args["names"], "vmaps": vmaps}, f)
