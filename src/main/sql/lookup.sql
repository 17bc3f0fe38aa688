-- RegitData/lookup.db3, as MainActivity.getDB reads it: arg1 product code, arg2 description,
-- arg3 price, arg4 extra line (may be empty), arg5 inventory quantity, arg6 dept code,
-- arg7 dept name, arg8 SKU, arg9 cost, arg10 vendor, arg11 location
CREATE TABLE Items (arg1 TEXT, arg2 TEXT, arg3 TEXT, arg4 TEXT, arg5 TEXT, arg6 TEXT,
                    arg7 TEXT, arg8 TEXT, arg9 TEXT, arg10 TEXT, arg11 TEXT);
